/*
 * Draws one circle per adapter page, centred with 4 radii between centres, the pager's current
 * item filled and the rest outlined. setViewPager must come first, and notifyDataSetChanged must
 * be called again when the page count changes, because count is cached.
 */
package com.elmemex.weather.wight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/** One dot per page of its ViewPager, the current one filled. */
class SimplePagerIndicator(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var pager: ViewPager? = null
    private var count = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    fun setViewPager(viewPager: ViewPager) {
        pager = viewPager
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = invalidate()
        })
        notifyDataSetChanged()
    }

    fun notifyDataSetChanged() {
        count = pager?.adapter?.count ?: 0
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // A radius of a quarter of the height makes each dot half the view's height.
        val r = height / 4f
        // Example: 3 dots, r = 10 span (3 * 4 - 2) * 10 = 100 px; width 300 puts the first centre
        // at (300 - 100) / 2 + 10 = 110, then 150 and 190.
        val start = (width - (count * 4 - 2) * r) / 2 + r
        for (i in 0 until count) {
            paint.style = if (i == pager?.currentItem) Paint.Style.FILL else Paint.Style.STROKE
            canvas.drawCircle(start + i * 4 * r, height / 2f, r, paint)
        }
    }
}
