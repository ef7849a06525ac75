/*
 * Rain animation: each drop's position and speed sit in one flat array, reseeded on every size
 * change. Each onDraw paints the background, draws and moves every drop, then posts the next
 * frame, so drawing keeps itself going.
 */
package com.elmemex.weather.wight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import java.util.Random

/** Animated rain: drops fall over [mBackground]; each frame asks for the next one. */
class RainTypeImpl(val context: Context, val dynamicView: DynamicWeatherView) :
    DynamicWeatherView.WeatherType {
    var sky: String = "RAIN"
    var mBackground: Drawable? = null
    private val random = Random()
    /**
     * Stride of 3 per drop: i is x, i + 1 is y, i + 2 is speed in px per frame; 120 / 3 = 40
     * drops.
     */
    private val drops = FloatArray(120) // x, y, speed for 40 drops
    private var w = 0
    private var h = 0
    private val paint = Paint().apply {
        color = Color.argb(150, 255, 255, 255)
        strokeWidth = 3f
    }

    override fun onSizeChanged(w: Int, h: Int) {
        this.w = w
        this.h = h
        for (i in drops.indices step 3) {
            drops[i] = random.nextFloat() * w
            drops[i + 1] = random.nextFloat() * h
            // Speed lies in 15..35 px per frame.
            drops[i + 2] = 15f + random.nextFloat() * 20f
        }
    }

    override fun onDraw(canvas: Canvas) {
        mBackground?.run {
            setBounds(0, 0, w, h)
            draw(canvas)
        }
        for (i in drops.indices step 3) {
            canvas.drawLine(drops[i], drops[i + 1], drops[i], drops[i + 1] + 30f, paint)
            drops[i + 1] += drops[i + 2]
            // A drop below the bottom restarts at -30, one streak length, so it slides in from
            // just above the top.
            if (drops[i + 1] > h) drops[i + 1] = -30f
        }
        // Asks for the next frame; without this the drops would move only once per outside redraw.
        dynamicView.postInvalidateOnAnimation()
    }
}
