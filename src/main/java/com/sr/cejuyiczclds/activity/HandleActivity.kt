package com.sr.cejuyiczclds.activity

import android.hardware.SensorEvent
import com.sr.cejuyiczclds.R
import kotlinx.android.synthetic.main.activity_handle.*
import kotlin.math.atan2

/** 挂画校对: a level line over the camera picture; the phone is held upright before the wall. */
class HandleActivity : SensorActivity() {

    override fun getLayoutId(): Int = R.layout.activity_handle

    override fun isActionBar(): Boolean = true

    override fun initView() {
        setTitleText(R.string.cam_handle)
        cameraPreview.bind(this, false)
    }

    override fun onSensorChanged(e: SensorEvent) {
        // Clockwise turn of the phone about the camera axis; the line turns back by as much so
        // that it stays level.
        val tilt = Math.toDegrees(atan2(-e.values[0].toDouble(), e.values[1].toDouble())).toFloat()
        levelLine.rotation = -tilt
        // + 0f: a level phone (x = 0) reads 0.0, not -0.0.
        tiltTv.text = getString(R.string.cam_degree, String.format("%.1f", tilt + 0f))
    }
}
