/*
 * View that hands sizing and drawing to a swappable WeatherType strategy; with no type set it
 * draws nothing.
 */
package com.elmemex.weather.wight

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

/** Full-screen weather background; what it draws comes from [type]. */
class DynamicWeatherView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface WeatherType {
        fun onSizeChanged(w: Int, h: Int)
        fun onDraw(canvas: Canvas)
    }

    var type: WeatherType? = null
        set(value) {
            field = value
            // Passes the current size at once, since a type set after layout would otherwise get
            // no size until the view next resizes; before layout this is 0 by 0.
            value?.onSizeChanged(width, height)
            invalidate()
        }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        type?.onSizeChanged(w, h)
    }

    override fun onDraw(canvas: Canvas) {
        type?.onDraw(canvas)
    }
}
