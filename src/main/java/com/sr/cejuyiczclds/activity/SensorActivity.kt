/*
 * Base for sensor screens: subclasses may list other sensor types and must implement
 * onSensorChanged. For each listed type the device has, the listener registers at UI rate in
 * onResume, and all of them are removed in onPause.
 */
package com.sr.cejuyiczclds.activity

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.elmemex.base.baseclass.BaseActivity

/** A screen that listens to its sensors (the accelerometer unless it names others) while in front. */
abstract class SensorActivity : BaseActivity(), SensorEventListener {

    private val sensorManager by lazy { getSystemService(Context.SENSOR_SERVICE) as SensorManager }

    protected open val sensorTypes = intArrayOf(Sensor.TYPE_ACCELEROMETER)

    override fun onResume() {
        super.onResume()
        for (type in sensorTypes) {
            // A sensor type the device lacks is skipped without notice.
            sensorManager.getDefaultSensor(type)?.let {
                sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
            }
        }
    }

    override fun onPause() {
        // One call removes this listener from every sensor it was registered for.
        sensorManager.unregisterListener(this)
        super.onPause()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
