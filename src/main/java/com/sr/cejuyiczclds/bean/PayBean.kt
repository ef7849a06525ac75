package com.sr.cejuyiczclds.bean

/** A VIP plan on the pay page: product id, length, label, price, whether it is the chosen one, order texts. */
class PayBean(
    var id: String,
    var day: String,
    var time: String,
    var money: Double,
    var select: Boolean,
    var subject: String,
    var body: String
) {
    constructor() : this("", "", "", 0.0, false, "", "")
}
