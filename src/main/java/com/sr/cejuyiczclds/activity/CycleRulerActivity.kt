/*
 * Shows the back camera's preview, bound to this screen's lifecycle, under the protractor; the
 * angle text starts from the protractor's current angle and then follows each value passed to
 * onAngle.
 */
package com.sr.cejuyiczclds.activity

import com.elmemex.base.baseclass.BaseActivity
import com.sr.cejuyiczclds.R
import kotlinx.android.synthetic.main.activity_cycle_ruler.*

/** 量角器: a protractor over the back camera's picture. */
class CycleRulerActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_cycle_ruler

    override fun isActionBar(): Boolean = true

    override fun initView() {
        setTitleText(R.string.cam_protractor)
        cameraPreview.bind(this, false)
        angleTv.text = getString(R.string.cam_degree, protractor.angle.toString())
        protractor.onAngle = { angleTv.text = getString(R.string.cam_degree, it.toString()) }
    }
}
