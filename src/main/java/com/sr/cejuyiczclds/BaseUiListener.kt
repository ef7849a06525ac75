/*
 * Handles a QQ sign-in result: the openid from the response JSON is stored with login type "QQ",
 * then LoginUtils logs in using those stored values; errors and cancels only show a toast.
 */
package com.sr.cejuyiczclds

import android.content.Context
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.ToastUtil
import com.sr.cejuyiczclds.utils.LoginUtils
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import org.json.JSONObject

/** QQ sign-in answer: keeps the openid and logs in with it (LoginUtils sets "isloginbythird"). */
class BaseUiListener(context: Context) : IUiListener {
    override fun onComplete(response: Any?) {
        val openid = try {
            // A response that is not JSON or has no openid gives "", which counts as failure
            // below.
            JSONObject(response.toString()).getString("openid")
        } catch (e: Exception) {
            ""
        }
        if (openid.isEmpty()) {
            ToastUtil.showToast("QQ登录失败")
            return
        }
        SPUtil.getInstance().putString("openid", openid)
        SPUtil.getInstance().putString("logintype", "QQ")
        // Must follow both puts, since otherLogin reads openid and logintype back from SPUtil.
        LoginUtils.otherLogin()
    }

    override fun onError(e: UiError?) {
        ToastUtil.showToast("QQ登录失败：" + e?.errorMessage)
    }

    override fun onCancel() {
        ToastUtil.showToast("已取消QQ登录")
    }
}
