/*
 * Level screen: each accelerometer reading becomes two tilt angles, which move the bubble in
 * levelView and are shown rounded to whole degrees.
 */
package com.sr.cejuyiczclds.activity

import android.hardware.SensorEvent
import com.sr.cejuyiczclds.R
import kotlinx.android.synthetic.main.activity_horizontal_cjy.*
import kotlin.math.atan2
import kotlin.math.roundToInt
import kotlin.math.sqrt

class HorizontalActivity : SensorActivity() {

    override fun getLayoutId() = R.layout.activity_horizontal_cjy

    override fun isActionBar() = true

    override fun initView() {
        setTitleText("水平仪")
    }

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        // Angle of each screen axis above the horizontal plane; lying flat gives 0 and 0.
        val ax = Math.toDegrees(atan2(x, sqrt(y * y + z * z)).toDouble()).toFloat()
        // Example: an upright portrait phone reads x = 0, y ≈ 9.8, z = 0, so ay = 90 and ax = 0.
        val ay = Math.toDegrees(atan2(y, sqrt(x * x + z * z)).toDouble()).toFloat()
        levelView.setAngles(ax, ay)
        angleXTv.text = "左右 ${ax.roundToInt()}°"
        angleYTv.text = "前后 ${ay.roundToInt()}°"
    }
}
