package com.elmemex.base.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.elmemex.base.R

/** Title bar: an icon on each side (hidden until set) and a centred title. */
class ActionBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    internal val left = icon(Gravity.START or Gravity.CENTER_VERTICAL)
    internal val right = icon(Gravity.END or Gravity.CENTER_VERTICAL)
    internal val center = TextView(context).apply {
        textSize = 18f
        setTextColor(Color.BLACK)
        this@ActionBar.addView(this, LayoutParams(-2, -2, Gravity.CENTER))
    }

    private fun icon(gravity: Int) = ImageView(context).apply {
        val s = resources.getDimensionPixelSize(R.dimen.base_bar_height)
        setPadding(s / 4, s / 4, s / 4, s / 4)
        visibility = View.GONE
        this@ActionBar.addView(this, LayoutParams(s, s, gravity))
    }

    fun setCenterText(@StringRes text: Int) = center.setText(text)

    fun setLeftIcon(@DrawableRes icon: Int, click: () -> Unit) = set(left, icon, click)

    fun setRightIcon(@DrawableRes icon: Int, click: () -> Unit) = set(right, icon, click)

    private fun set(v: ImageView, icon: Int, click: () -> Unit) {
        v.setImageResource(icon)
        v.visibility = View.VISIBLE
        v.setOnClickListener { click() }
    }
}
