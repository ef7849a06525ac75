package com.sr.cejuyiczclds.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.max

/**
 * Outline of a bank card (85.60 x 53.98 mm). The user lays a real card on the screen and drags the
 * outline's right edge onto the card's edge; the outline's scale is then the pixels in 1 cm.
 */
class BankProofreadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLUE
        style = Paint.Style.STROKE
        strokeWidth = 4f
    }
    private var pxPerCm = resources.displayMetrics.xdpi / 2.54f
    private var isWidth = true

    /** true: the card's long side lies along the view's width; false: its short side does. */
    fun setWidth(width: Boolean) {
        isWidth = width
        invalidate()
    }

    fun getUnitCMLength(): Float = pxPerCm

    private fun acrossCm() = if (isWidth) LONG_CM else SHORT_CM

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val down = if (isWidth) SHORT_CM else LONG_CM
        canvas.drawRoundRect(MARGIN, MARGIN, MARGIN + pxPerCm * acrossCm(), MARGIN + pxPerCm * down, 24f, 24f, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The right edge follows the finger; the other sides keep the card's proportions.
        pxPerCm = max(event.x - MARGIN, 1f) / acrossCm()
        invalidate()
        return true
    }

    companion object {
        const val LONG_CM = 8.560f
        const val SHORT_CM = 5.398f
        const val MARGIN = 20f
    }
}
