/*
 * Turns the account-deletion response into a result code for SettingActivity. A parsed msg of "OK"
 * clears stored login data and posts 0; any other msg, a parse exception or a request failure
 * posts 1.
 */
package com.sr.cejuyiczclds.activity

import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.LogUtils
import com.sr.cejuyiczclds.bean.DataBean
import com.sr.cejuyiczclds.utils.HttpUtils

internal class DeleteUserCallback(private val activity: SettingActivity) : HttpUtils.RequestCallback {
    override fun onSuccess(response: String) {
        LogUtils.e("注销------------->$response")
        try {
            if (GsonUtils.parseObject(response, DataBean::class.java).msg == "OK") {
                activity.deleteData()
                activity.msg(0)
            } else {
                activity.msg(1)
            }
        } catch (e: Exception) {
            activity.msg(1)
        }
    }

    override fun onFailure(msg: String?, e: Exception?) {
        activity.msg(1)
    }
}
