/*
 * Compass screen: the accelerometer and magnetometer readings are combined into a rotation matrix,
 * whose azimuth sets the degree text and turns the dial. On start, the location is shown or, on
 * failure, an error line. Both readings are kept between events, because each event brings only
 * one sensor's values.
 */
package com.sr.cejuyiczclds.activity

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorManager
import androidx.lifecycle.ViewModelProvider
import com.elmemex.weather.ui.LocationViewModel
import com.sr.cejuyiczclds.R
import kotlinx.android.synthetic.main.activity_compass_cjy.*
import kotlin.math.roundToInt

class CompassActivity : SensorActivity() {

    /**
     * Overrides the base's accelerometer-only list so that SensorActivity registers both sensors.
     */
    override val sensorTypes = intArrayOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD)
    private var gravity: FloatArray? = null
    private var geomagnetic: FloatArray? = null

    override fun getLayoutId() = R.layout.activity_compass_cjy

    override fun isActionBar() = true

    override fun initView() {
        setTitleText("指南针")
        compassLocation.text = "正在定位…"
        // Shared by the location failure callback and by the catch below, so that both paths show
        // the same text.
        val fail = { runOnUiThread { compassLocation.text = "定位失败，无法获取经纬度与街道" } }
        try {
            ViewModelProvider(this).get(LocationViewModel::class.java).startLocation({
                runOnUiThread { compassLocation.text = "纬度 ${it.latitude}  经度 ${it.longitude}\n${it.address}" }
            }, fail)
        } catch (e: Exception) {
            fail()
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Cloned because Android may reuse an event's values array for later events.
        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) gravity = event.values.clone()
        else geomagnetic = event.values.clone()
        val r = FloatArray(9)
        // Returns early until both sensors have reported at least once, and whenever
        // getRotationMatrix cannot form a matrix.
        if (!SensorManager.getRotationMatrix(r, null, gravity ?: return, geomagnetic ?: return)) return
        val o = FloatArray(3)
        SensorManager.getOrientation(r, o)
        // o[0] is the azimuth in -π..π radians; for example, -90° + 360 = 270, and a value that
        // rounds to 360 wraps to 0.
        val deg = (Math.toDegrees(o[0].toDouble()) + 360).roundToInt() % 360
        compassDegree.text = "${direction(deg)} $deg°"
        // Turning the dial by the negative heading keeps its north mark pointing at north.
        compassDial.rotation = -deg.toFloat()
    }

    companion object {
        /**
         * Index is (deg + 22.5) / 45 truncated, mod 8: 350 gives 8.27 → 8 % 8 = 0, 北; 30 gives
         * 1.17 → 东北.
         */
        private val DIRECTIONS = arrayOf("北", "东北", "东", "东南", "南", "西南", "西", "西北")

        /** 8 sectors of 45°, 北 centred on 0°. */
        fun direction(deg: Int) = DIRECTIONS[((deg + 22.5) / 45).toInt() % 8]
    }
}
