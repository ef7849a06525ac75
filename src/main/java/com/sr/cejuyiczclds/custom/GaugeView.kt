/*
 * Sound gauge: a blue 270° arc with a red needle from the centre, redrawn whenever setDegree
 * stores a new clamped reading.
 */
package com.sr.cejuyiczclds.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/** Dial of 0..120 dB over a 270° arc, with a needle at the current reading. */
class GaugeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLUE
        style = Paint.Style.STROKE
        strokeWidth = 8f
    }
    private var db = 0

    fun setDegree(degree: Int) {
        // Clamped, so 150 draws as 120 and -5 as 0; getDegree returns the clamped value.
        db = degree.coerceIn(0, MAX)
        invalidate()
    }

    fun getDegree() = db

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        val r = min(cx, cy) * 0.9f
        paint.color = Color.BLUE
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, START, SWEEP, false, paint)
        // Degrees clockwise from +x, since screen y grows downward: 0 dB at 135° (lower left), 60
        // dB at 270° (straight up), 120 dB at 405° (lower right).
        val a = Math.toRadians((START + SWEEP * db / MAX).toDouble())
        paint.color = Color.RED
        canvas.drawLine(cx, cy, cx + r * cos(a).toFloat(), cy + r * sin(a).toFloat(), paint)
    }

    companion object {
        private const val MAX = 120
        private const val START = 135f
        private const val SWEEP = 270f
    }
}
