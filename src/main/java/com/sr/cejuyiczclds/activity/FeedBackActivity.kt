/*
 * Feedback form: a non-blank text, the contact and the package name go to "feedback.add" while a
 * loading indicator shows. The screen closes only when the reply's msg is "OK"; otherwise it stays
 * open and shows a message.
 */
package com.sr.cejuyiczclds.activity

import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.toast
import com.sr.cejuyiczclds.R
import com.sr.cejuyiczclds.bean.DataBean
import com.sr.cejuyiczclds.utils.HttpUtils
import kotlinx.android.synthetic.main.activity_feed_back.*
import java.util.TreeMap

/** Sends the user's feedback text and contact to the backend (feedback.add). */
class FeedBackActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_feed_back

    override fun isActionBar() = true

    override fun initView() {
        setTitleText("意见反馈")
        tv_feedback_submit.setOnClickListener { submit() }
    }

    private fun submit() {
        val content = et_feedback_content.text.toString().trim()
        // Checked after trim, so text of spaces alone is rejected.
        if (content.isEmpty()) {
            toast("请输入反馈内容")
            return
        }
        // A TreeMap, so the parameters iterate in sorted key order.
        val map = TreeMap<String, String>()
        map["content"] = content
        // The contact may be empty; it is sent as it is.
        map["contact"] = et_feedback_contact.text.toString().trim()
        map["package"] = packageName
        showLoading()
        HttpUtils.getData(map, "feedback.add", object : HttpUtils.RequestCallback {
            override fun onSuccess(result: String?) {
                // A reply that cannot be parsed gives null, which falls to the generic message.
                reply(try { GsonUtils.parseObject(result, DataBean::class.java).msg } catch (e: Exception) { null })
            }

            override fun onFailure(error: String?, e: Exception?) = reply(null)
        })
    }

    /**
     * Posts to the UI thread, since it touches views and toasts; dismissLoading pairs with the
     * showLoading in submit.
     */
    private fun reply(msg: String?) = runOnUiThread {
        dismissLoading()
        if (msg == "OK") {
            toast("反馈成功")
            finish()
        } else {
            // Any msg other than "OK" from the server is shown as it is.
            toast(msg ?: "提交失败，请重试")
        }
    }
}
