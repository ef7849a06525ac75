/*
 * Still WeatherType that ignores size changes and fills the whole canvas with one colour, chosen
 * afresh from the sky string on every draw.
 */
package com.elmemex.weather.wight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable

/** Still background: a plain colour for the sky (skycon code). */
class BitmapTypeImpl(val context: Context, val dynamicView: DynamicWeatherView) :
    DynamicWeatherView.WeatherType {
    var sky: String = "CLEAR_DAY"
    var mBackground: Drawable? = null

    override fun onSizeChanged(w: Int, h: Int) {}

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(
            when {
                // Prefix checks come first, so "CLEAR_DAY" and any other "CLEAR…" code share one
                // blue; exact matches follow, and an unmatched code such as "RAIN" falls to the
                // else colour.
                sky.startsWith("CLEAR") -> Color.rgb(70, 150, 230)
                sky.startsWith("PARTLY") -> Color.rgb(110, 150, 190)
                sky == "CLOUDY" -> Color.rgb(120, 130, 145)
                sky == "SNOW" -> Color.rgb(180, 195, 210)
                else -> Color.rgb(140, 135, 120)
            }
        )
    }
}
