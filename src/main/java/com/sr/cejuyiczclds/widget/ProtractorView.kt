/*
 * Draws a circle with 36 tick marks and two arms, and lets touches turn the arms. arms holds both
 * directions and dragged holds the arm picked on the last down event. Every touch redraws and
 * reports angle through onAngle. An arm is chosen only on ACTION_DOWN, so later move events keep
 * turning that arm even when it passes the other.
 */
package com.sr.cejuyiczclds.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Protractor: two arms turning about the centre; a touch drags the arm nearest to it.
 * Arm directions are in degrees, counter-clockwise from pointing right.
 */
class ProtractorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val arms = floatArrayOf(0f, 90f)
    private var dragged = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.YELLOW; strokeWidth = 4f; style = Paint.Style.STROKE
    }
    var onAngle: ((Int) -> Unit)? = null

    /** Angle between the two arms, 0..180. */
    val angle: Int
        get() = between(arms[0], arms[1]).roundToInt()

    /**
     * Returns the smaller gap between two directions: for 320 and 127 the raw gap is 193, which is
     * over 180, so 167 is returned.
     */
    private fun between(a: Float, b: Float): Float {
        val d = abs(a - b) % 360
        return if (d > 180) 360 - d else d
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        // The y axis is flipped because screen y grows downward; atan2 gives -180..180, and the
        // next line shifts negative angles into 0..360.
        var a = Math.toDegrees(atan2((height / 2f - e.y).toDouble(), (e.x - width / 2f).toDouble())).toFloat()
        if (a < 0) a += 360
        // On a tie the arm at index 0 is taken.
        if (e.action == MotionEvent.ACTION_DOWN) dragged = if (between(a, arms[0]) <= between(a, arms[1])) 0 else 1
        arms[dragged] = a
        invalidate()
        onAngle?.invoke(angle)
        return true
    }

    override fun onDraw(c: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val r = min(cx, cy) * 0.8f
        c.drawCircle(cx, cy, r, paint)
        for (d in 0 until 360 step 10) {
            val t = Math.toRadians(d.toDouble())
            // Every 30° tick starts further in, so it is drawn longer than the others.
            val k = if (d % 30 == 0) 0.88f else 0.94f
            c.drawLine(cx + r * k * cos(t).toFloat(), cy - r * k * sin(t).toFloat(),
                cx + r * cos(t).toFloat(), cy - r * sin(t).toFloat(), paint)
        }
        for (arm in arms) {
            val t = Math.toRadians(arm.toDouble())
            val x = cx + r * cos(t).toFloat()
            val y = cy - r * sin(t).toFloat()
            c.drawLine(cx, cy, x, y, paint)
            c.drawCircle(x, y, 16f, paint)
        }
    }
}
