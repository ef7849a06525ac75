package com.elmemex.base.util

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.annotation.StringRes

fun toast(context: Context, @StringRes text: Int) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()

fun Context.toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

fun lg(msg: String) {
    Log.d("lg", msg)
}

fun iLog(msg: String?, tag: String) {
    Log.i(tag, msg.toString())
}
