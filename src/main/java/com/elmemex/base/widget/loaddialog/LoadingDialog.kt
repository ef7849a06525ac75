package com.elmemex.base.widget.loaddialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import com.elmemex.base.R

/** A small dialog with a spinner and a title; its 取消 shows only after isVisibility(). */
class LoadingDialog(context: Context) : Dialog(context) {
    interface clickListener {
        fun click()
    }

    private var listener: clickListener? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.base_dialog_loading)
        setCanceledOnTouchOutside(false)
        findViewById<View>(R.id.baseLoadingCancel).setOnClickListener {
            listener?.click() ?: dismiss()
        }
    }

    fun setTitleText(title: String) {
        findViewById<TextView>(R.id.baseLoadingTitle).text = title
    }

    /** Shows the cancel control. */
    fun isVisibility() {
        findViewById<View>(R.id.baseLoadingCancel).visibility = View.VISIBLE
    }

    fun setClickListener(listener: clickListener) {
        this.listener = listener
    }
}
