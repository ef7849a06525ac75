package com.elmemex.base.util

import android.util.Log

object LogUtils {
    fun e(msg: String) {
        Log.e("LogUtils", msg)
    }
}
