/*
 * Creates a "pay.order" order from a PayBean plus the stored user id, then loads the returned
 * payUrl into the given WebView. Reply parsing happens on the callback's thread, and WebView and
 * toast work is posted to the UI thread. Any failure shows a retry toast and hides a
 * BaseActivity's loading indicator.
 */
package com.sr.cejuyiczclds.utils

import android.app.Activity
import android.webkit.WebView
import android.widget.Toast
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import com.sr.cejuyiczclds.bean.PayBean
import com.sr.cejuyiczclds.bean.UserBean
import org.json.JSONObject
import java.util.TreeMap

/** Orders a VIP plan from the backend and opens the billing page it returns. */
object PayUtils {
    /** channel is "ALI" or "WX"; the order's payUrl is loaded in webView on the main thread. */
    @JvmStatic
    fun payByWXOrALI(activity: Activity, webView: WebView, payBean: PayBean, channel: String) {
        val map = TreeMap<String, String>()
        map["userId"] = try {
            // A missing or unreadable "userbean" gives "", and the order is still sent.
            GsonUtils.parseObject(SPUtil.getInstance().getString("userbean"), UserBean::class.java).data.id.toString()
        } catch (e: Exception) {
            ""
        }
        map["productId"] = payBean.id
        map["channel"] = channel
        // Sent as Double.toString, for example 10.0 becomes "10.0".
        map["money"] = payBean.money.toString()
        map["subject"] = payBean.subject
        map["body"] = payBean.body
        HttpUtils.getData(map, "pay.order", object : HttpUtils.RequestCallback {
            override fun onSuccess(result: String?) {
                val url = try {
                    // A null result throws here; the catch turns it into null, and so into fail.
                    val json = JSONObject(result!!)
                    // Any msg other than "OK" also yields null.
                    if (json.getString("msg") == "OK") json.getJSONObject("data").getString("payUrl") else null
                } catch (e: Exception) {
                    null
                }
                // WebView and toast calls are posted to the UI thread from the callback.
                activity.runOnUiThread { if (url != null) webView.loadUrl(url) else fail(activity) }
            }

            override fun onFailure(error: String?, e: Exception?) {
                activity.runOnUiThread { fail(activity) }
            }
        })
    }

    private fun fail(activity: Activity) {
        // Only a BaseActivity gets its loading indicator hidden; other activities get just the
        // toast.
        Toast.makeText(activity, "请求失败，请重试", Toast.LENGTH_SHORT).show()
        (activity as? BaseActivity)?.dismissLoading()
    }
}
