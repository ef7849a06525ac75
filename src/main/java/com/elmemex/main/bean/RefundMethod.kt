package com.elmemex.main.bean

import com.elmemex.main.R

/** Repayment method of the mortgage calculator, with the string that names it. */
enum class RefundMethod(val text: Int) {
    INTEREST(R.string.equivalent), // 等额本息
    CAPITAL(R.string.principal) // 等额本金
}
