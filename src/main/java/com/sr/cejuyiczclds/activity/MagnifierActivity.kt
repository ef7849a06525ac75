/*
 * Back camera preview whose zoom follows the seek bar; every progress change, from the user or
 * from code, goes straight to setZoom.
 */
package com.sr.cejuyiczclds.activity

import android.widget.SeekBar
import com.elmemex.base.baseclass.BaseActivity
import com.sr.cejuyiczclds.R
import kotlinx.android.synthetic.main.activity_magnifier.*

/** 放大镜: the back camera's picture, zoomed with the bar. */
class MagnifierActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_magnifier

    override fun isActionBar(): Boolean = true

    override fun initView() {
        setTitleText(R.string.cam_magnifier)
        cameraPreview.bind(this, false)
        zoomBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(s: SeekBar, progress: Int, fromUser: Boolean) {
                // setZoom takes this as a level of 0..100 of the camera's zoom range, so progress
                // is read on that scale.
                cameraPreview.setZoom(progress)
            }

            override fun onStartTrackingTouch(s: SeekBar) {}
            override fun onStopTrackingTouch(s: SeekBar) {}
        })
    }
}
