package com.sr.cejuyiczclds.flashlight_controller

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager

/** Torch of the first camera that has a flash, through CameraManager.setTorchMode. */
class FlashLightManager private constructor() {

    private var cameraManager: CameraManager? = null
    var flashLightState = false
        private set

    fun init(context: Context?) {
        cameraManager = context?.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
    }

    /** Turns the torch on or off; without a camera with a flash nothing changes. */
    fun startFlashLight(on: Boolean) {
        val cm = cameraManager ?: return
        try {
            val id = cm.cameraIdList.firstOrNull {
                cm.getCameraCharacteristics(it).get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
            } ?: return
            cm.setTorchMode(id, on)
            flashLightState = on
        } catch (e: Exception) {
        }
    }

    fun killFlashLight() {
        if (flashLightState) startFlashLight(false)
    }

    companion object {
        private val instance = FlashLightManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
