package com.sr.cejuyiczclds.widget

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Camera picture for the camera tools (legacy android.hardware.Camera): the camera is opened on
 * resume and released on pause; the picture starts once the surface exists.
 */
@Suppress("DEPRECATION")
class CameraPreview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SurfaceView(context, attrs), SurfaceHolder.Callback {

    var camera: Camera? = null
        private set
    private var front = false
    private var surfaceReady = false
    private var zoom = 0

    init {
        holder.addCallback(this)
    }

    /** Follows the owner's life: the front or back camera is open while it is resumed. */
    fun bind(owner: LifecycleOwner, front: Boolean) {
        this.front = front
        owner.lifecycle.addObserver(LifecycleEventObserver { _, e ->
            if (e == Lifecycle.Event.ON_RESUME) open() else if (e == Lifecycle.Event.ON_PAUSE) release()
        })
    }

    private fun open() {
        val facing = if (front) Camera.CameraInfo.CAMERA_FACING_FRONT else Camera.CameraInfo.CAMERA_FACING_BACK
        val info = Camera.CameraInfo()
        val id = (0 until Camera.getNumberOfCameras()).firstOrNull {
            Camera.getCameraInfo(it, info); info.facing == facing
        } ?: return
        camera = try { Camera.open(id) } catch (e: RuntimeException) { null }
        // Portrait screen: the front camera's picture is mirrored, so its turn goes the other way.
        camera?.setDisplayOrientation(if (front) (360 - info.orientation) % 360 else info.orientation)
        setZoom(zoom)
        if (surfaceReady) startPreview()
    }

    fun release() {
        camera?.run { stopPreview(); release() }
        camera = null
    }

    /** level 0..100 of the camera's zoom range (when the camera can zoom); kept for the next open. */
    fun setZoom(level: Int) {
        zoom = level
        val c = camera ?: return
        val p = c.parameters
        if (p.isZoomSupported) {
            p.zoom = p.maxZoom * level / 100
            c.parameters = p
        }
    }

    private fun startPreview() {
        camera?.run {
            try {
                setPreviewDisplay(holder)
                startPreview()
            } catch (e: Exception) {
            }
        }
    }

    override fun surfaceCreated(h: SurfaceHolder) {
        surfaceReady = true
        startPreview()
    }

    override fun surfaceChanged(h: SurfaceHolder, format: Int, w: Int, ht: Int) {}

    override fun surfaceDestroyed(h: SurfaceHolder) {
        surfaceReady = false
        camera?.stopPreview()
    }
}
