/*
 * Asks for the phone-state permission on launch, then opens HomeActivity and finishes. This
 * happens after a 500 ms delay on the shared handler when the permission is granted, and at once
 * when it is denied.
 */
package com.sr.cejuyiczclds.activity

import android.Manifest
import android.content.Intent
import com.elmemex.base.BaseApplication
import com.elmemex.base.R
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.permission.DefaultRationale
import com.yanzhenjie.permission.AndPermission

class SplashActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initView() {
        // Both callbacks lead to HomeActivity, so the permission answer only changes the timing of
        // the switch.
        AndPermission.with(this)
            .permission(Manifest.permission.READ_PHONE_STATE)
            .onGranted { _ ->
                BaseApplication.handler.postDelayed({
                    startActivity(Intent(this, HomeActivity::class.java))
                    // Finishing removes the splash from the back stack, so Back from HomeActivity
                    // does not return here.
                    finish()
                }, 500) }
            .onDenied { _ ->
                startActivity(Intent(this, HomeActivity::class.java))
                finish()
            }
            .rationale(DefaultRationale())
            .start()
    }
}
