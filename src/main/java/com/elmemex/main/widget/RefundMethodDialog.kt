/*
 * Bottom sheet that lets the user choose between two refund methods with radio buttons and reports
 * the choice only on confirm. The constructor compares showText with two string resources to
 * preselect a button and seed refundMethod. The checked-change listeners then keep refundMethod in
 * step with the buttons, and confirm passes the current value to the listener before dismissing.
 */
package com.elmemex.main.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import com.elmemex.base.util.DensityUtil
import com.elmemex.main.R
import com.elmemex.main.bean.RefundMethod

class RefundMethodDialog(
        context: Context,
        showText: String,
        listener: RefundMethodSelectedListener
) : Dialog(context, R.style.BottomDialog) {

    /**
     * The principal string gives CAPITAL; any other text gives INTEREST, including text that
     * matches neither button.
     */
    var refundMethod = if (showText == context.resources.getString(R.string.principal)) RefundMethod.CAPITAL else RefundMethod.INTEREST

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_refund_method, null)
        setContentView(view)
        // setContentView must run first, because the inflated view has no parent, and so no layout
        // params, until it is added to the window.
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.width = context.resources.displayMetrics.widthPixels
        layoutParams.bottomMargin = DensityUtil.dp2px(0f)
        view.layoutParams = layoutParams

        window?.setGravity(Gravity.BOTTOM)
        setCanceledOnTouchOutside(true)

        // If showText matches neither string, both buttons start unchecked while refundMethod
        // still holds INTEREST.
        findViewById<RadioButton>(R.id.interest).isChecked = showText == context.resources.getString(R.string.equivalent)
        findViewById<RadioButton>(R.id.capital).isChecked = showText == context.resources.getString(R.string.principal)

        window!!.setWindowAnimations(R.style.BottomDialog_Animation)

        findViewById<RadioButton>(R.id.interest).setOnClickListener(null)
        findViewById<RadioButton>(R.id.capital).setOnClickListener(null)

        // These are attached after the initial checks; refundMethod already matches the preselection.
        findViewById<RadioButton>(R.id.interest).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                refundMethod = RefundMethod.INTEREST
            }
        }
        findViewById<RadioButton>(R.id.capital).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                refundMethod = RefundMethod.CAPITAL
            }
        }

        findViewById<TextView>(R.id.cancel).setOnClickListener { dismiss() }
        // Cancel and outside taps dismiss without calling the listener.
        findViewById<TextView>(R.id.confirm).setOnClickListener {
            listener.refundMethod(refundMethod)
            dismiss()
        }
    }
}
