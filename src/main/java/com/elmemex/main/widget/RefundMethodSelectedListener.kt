package com.elmemex.main.widget

import com.elmemex.main.bean.RefundMethod

fun interface RefundMethodSelectedListener {
    fun refundMethod(method: RefundMethod)
}
