package com.sr.cejuyiczclds.activity

import android.hardware.SensorEvent
import com.elmemex.ui.dialog.TallDialog
import com.sr.cejuyiczclds.R
import kotlinx.android.synthetic.main.activity_ranging.*
import kotlin.math.atan2
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * 测量距离: the crosshair is put on the point on the ground; with the camera at height h (cm) and
 * angle a between the camera axis and straight down, the distance is h * tan(a), shown in metres.
 */
class RangingActivity : SensorActivity() {

    private var tall = 0
    private var angle = Double.NaN

    override fun getLayoutId(): Int = R.layout.activity_ranging

    override fun isActionBar(): Boolean = true

    override fun initView() {
        setTitleText(R.string.cam_ranging)
        cameraPreview.bind(this, false)
        resetTall.setOnClickListener { askTall() }
        show()
        askTall()
    }

    private fun askTall() {
        TallDialog(this) {
            tall = it
            tallTv.text = getString(R.string.cam_tall, it)
            show()
        }.show()
    }

    override fun onSensorChanged(e: SensorEvent) {
        // The reading points up; the back camera looks along -z, so its angle from straight down
        // is that of the reading from +z: flat face up is 0°, upright facing the horizon 90°.
        val (x, y, z) = e.values
        angle = Math.toDegrees(atan2(sqrt(x * x + y * y).toDouble(), z.toDouble()))
        show()
    }

    private fun show() {
        resultTv.text = when {
            tall == 0 -> getString(R.string.cam_need_tall)
            angle.isNaN() -> ""
            angle >= 90 -> getString(R.string.cam_no_ground, angle)
            else -> getString(R.string.cam_distance, angle, tall * tan(Math.toRadians(angle)) / 100)
        }
    }
}
