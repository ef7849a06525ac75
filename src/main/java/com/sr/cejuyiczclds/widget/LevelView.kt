package com.sr.cejuyiczclds.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/** Bubble level: the bubble goes toward the higher side, to the rim at 90°. */
class LevelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 4f }
    private var angleX = 0f
    private var angleY = 0f
    private val radius get() = min(width, height) * 0.45f
    val bubbleX get() = width / 2f + radius * 0.8f * angleX / 90
    val bubbleY get() = height / 2f - radius * 0.8f * angleY / 90

    /** Tilts in degrees: x is right side up, y is top side up. */
    fun setAngles(x: Float, y: Float) {
        angleX = x
        angleY = y
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.style = Paint.Style.STROKE
        paint.color = Color.BLUE
        canvas.drawCircle(width / 2f, height / 2f, radius, paint)
        canvas.drawCircle(width / 2f, height / 2f, radius * 0.2f, paint)
        paint.style = Paint.Style.FILL
        paint.color = Color.GREEN
        canvas.drawCircle(bubbleX, bubbleY, radius * 0.2f, paint)
    }
}
