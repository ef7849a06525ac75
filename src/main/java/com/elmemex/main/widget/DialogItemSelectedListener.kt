package com.elmemex.main.widget

fun interface DialogItemSelectedListener {
    fun onItemSelected(index: Int)
}
