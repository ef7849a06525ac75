/*
 * Bottom sheet that shows the given items on a non-cyclic wheel, with the entry equal to
 * currentPosition as the starting item, and returns the chosen index on confirm. The selected
 * field starts at that entry's index and is overwritten by the wheel's item-selected callback. The
 * confirm button passes that value to the listener before dismissing.
 */
package com.elmemex.main.widget

import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.elmemex.base.util.DensityUtil
import com.elmemex.main.R

class RefundYearsDialog(
    context: Context,
    list: ArrayList<Any>,
    currentPosition: String,
    title: String,
    textSize: Float,
    listener: DialogItemSelectedListener
) : Dialog(context, R.style.BottomDialog) {

    var selected: Int = 0

    init {
        // indexOf matches by equals, so a String only matches String elements. For items
        // "10","20","30" and currentPosition "20" this gives 1. With no match it gives -1, which
        // stays in selected until the wheel reports a selection.
        val currentItem = list.indexOf(currentPosition)
        selected = currentItem
        val view = LayoutInflater.from(context).inflate(R.layout.layout_refund_years, null)
        setContentView(view)
        val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.width = context.resources.displayMetrics.widthPixels
        layoutParams.bottomMargin = DensityUtil.dp2px(0f)
        view.layoutParams = layoutParams

        window?.setGravity(Gravity.BOTTOM)
        setCanceledOnTouchOutside(true)

        window!!.setWindowAnimations(R.style.BottomDialog_Animation)

        findViewById<TextView>(R.id.dialogTitle).text = title
        findViewById<WheelView>(R.id.yearWheelView).setCyclic(false)
        findViewById<WheelView>(R.id.yearWheelView).setTextSize(textSize)
        findViewById<WheelView>(R.id.yearWheelView).currentItem = currentItem
        Log.e("ss", "currentPosition==$currentPosition currentItem=$currentItem")
        findViewById<WheelView>(R.id.yearWheelView).setGravity(Gravity.CENTER)
        findViewById<WheelView>(R.id.yearWheelView).adapter = ArrayWheelAdapter(list)
        findViewById<WheelView>(R.id.yearWheelView).setTextColorCenter(ContextCompat.getColor(context, R.color.blue))
        findViewById<WheelView>(R.id.yearWheelView).setOnItemSelectedListener { position ->
            Log.e("ss", "yearWheelView position==$position,OnItemSelected==${list[position]}")
            // position is an index into list, the same index space that currentItem and the
            // listener use.
            selected = position
        }

        findViewById<TextView>(R.id.yearsCancel).setOnClickListener { dismiss() }
        // Only confirm reports the index; cancel and outside taps leave the listener uncalled.
        findViewById<TextView>(R.id.yearsConfirm).setOnClickListener {
            listener.onItemSelected(selected)
            dismiss()
        }
    }
}
