/*
 * Splash screen that requests the phone-state permission and then opens HomeActivity and closes
 * itself, whatever the user answers; a grant waits 500 ms on the shared BaseApplication handler
 * before switching, while a denial switches at once.
 */
package com.sr.cejuyiczclds.activity

import android.Manifest
import android.content.Intent
import com.elmemex.base.BaseApplication
import com.elmemex.base.baseclass.BaseActivity
import com.sr.cejuyiczclds.R
import com.elmemex.base.permission.DefaultRationale
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission

class SpActivity : BaseActivity() {
    override fun initView() {


        AndPermission.with(this)
            .permission(Manifest.permission.READ_PHONE_STATE)
            .onGranted(Action<MutableList<String>> {
                BaseApplication.handler.postDelayed({
                    startActivity(Intent(this, HomeActivity::class.java))
                    // Finishing removes this screen, so Back from HomeActivity does not return to
                    // it.
                    finish()
                }, 500L)
            })
            .onDenied(Action<MutableList<String>> {
                startActivity(Intent(this, HomeActivity::class.java))
                finish()
            })
            .rationale(DefaultRationale())
            .start()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_sp
    }
}
