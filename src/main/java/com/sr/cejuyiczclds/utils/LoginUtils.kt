/*
 * Logs in through the backend with credentials read from SPUtil, either mobile and password or
 * third-party openId and type. Both paths share login, which keeps the raw reply as "userbean"
 * only when its msg is "OK". Nothing is returned to callers; results appear only in stored
 * preferences and logs.
 */
package com.sr.cejuyiczclds.utils

import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.LogUtils
import com.elmemex.base.util.SPUtil
import com.sr.cejuyiczclds.bean.UserBean
import java.util.TreeMap

/** Logs in again with the stored account; an "OK" reply is stored as "userbean". */
object LoginUtils {
    @JvmStatic
    fun loginByMobile() {
        val params = TreeMap<String, String>()
        // Missing values are sent as "" rather than skipped.
        params["mobile"] = SPUtil.getInstance().getString("username", "")
        params["password"] = SPUtil.getInstance().getString("userpwd", "") // stored as MD5
        login(params, "passport.loginMobile")
    }

    @JvmStatic
    fun otherLogin() {
        val params = TreeMap<String, String>()
        params["openId"] = SPUtil.getInstance().getString("openid", "")
        params["type"] = SPUtil.getInstance().getString("logintype", "")
        login(params, "passport.loginThird")
    }

    private fun login(params: MutableMap<String, String>, service: String) {
        HttpUtils.getData(params, service, object : HttpUtils.RequestCallback {
            override fun onSuccess(result: String) {
                LogUtils.e("$service------->$result")
                // A reply that cannot be parsed gives "", so nothing is stored.
                val msg = try {
                    GsonUtils.parseObject(result, UserBean::class.java).msg
                } catch (e: Exception) {
                    ""
                }
                if (msg == "OK") {
                    // The whole reply string is stored; PayUtils later parses it for data.id.
                    SPUtil.getInstance().putString("userbean", result)
                    // The flag is set only on the third-party path and is not cleared here.
                    if (service == "passport.loginThird") SPUtil.getInstance().putBoolean("isloginbythird", true)
                }
            }

            override fun onFailure(error: String?, e: Exception?) {
                // Failures are only logged; stored login data stays as it was.
                LogUtils.e("$service 请求失败")
            }
        })
    }
}
