// Stand-in for the ad SDK module's BackDialog (com.elmemex.ad, not part of this repository):
// a plain dialog asking to leave, without the ad the real one carries.
package com.elmemex.ad

import android.app.Activity
import android.app.AlertDialog

class BackDialog(private val activity: Activity) {
    private val dialog by lazy {
        AlertDialog.Builder(activity)
            .setMessage("确定要退出吗？")
            .setPositiveButton("退出") { _, _ -> activity.finish() }
            .setNegativeButton("取消") { d, _ -> d.dismiss() }
            .create()
    }

    fun show() = dialog.show()
}
