package com.sr.cejuyiczclds.bean

/** Login reply of the backend, stored as "userbean". */
class UserBean(var msg: String = "", var data: Data = Data()) {
    class Data(var id: Int = 0, var vip: Int = 0, var vipexpiretime: String = "")
}
