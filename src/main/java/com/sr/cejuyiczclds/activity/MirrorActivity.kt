/*
 * Shows the front camera's preview, opened on resume and released on pause, through bind with
 * front set to true.
 */
package com.sr.cejuyiczclds.activity

import com.elmemex.base.baseclass.BaseActivity
import com.sr.cejuyiczclds.R
import kotlinx.android.synthetic.main.activity_mirror.*

/** 高清镜子: the front camera's picture. */
class MirrorActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_mirror

    override fun isActionBar(): Boolean = true

    override fun initView() {
        setTitleText(R.string.cam_mirror)
        cameraPreview.bind(this, true)
    }
}
