package com.elmemex.base

import android.content.Context
import android.content.Intent
import android.webkit.WebView
import android.webkit.WebViewClient
import com.elmemex.base.baseclass.BaseActivity

/** Shows the page whose address comes in the "url" extra, with its "title" on the title bar. */
class WebViewActivity : BaseActivity() {
    companion object {
        private const val HOST = "https://www.service.example/"

        @JvmStatic
        @JvmOverloads
        fun getIntent(context: Context, url: String, title: String = ""): Intent =
            Intent(context, WebViewActivity::class.java).putExtra("url", url).putExtra("title", title)

        private fun go(context: Context, page: String, title: String) =
            context.startActivity(getIntent(context, HOST + page, title))

        @JvmStatic
        fun gotoUserAgreement(context: Context) = go(context, "agreement.html", "用户协议")

        @JvmStatic
        fun gotoPrivacyPolicy(context: Context) = go(context, "privacy.html", "隐私政策")

        @JvmStatic
        fun gotoPayProtocol(context: Context) = go(context, "pay_protocol.html", "会员服务协议")

        @JvmStatic
        fun gotoSDKList(context: Context) = go(context, "sdk_list.html", "第三方SDK列表")

        @JvmStatic
        fun gotoUserInfoList(context: Context) = go(context, "user_info_list.html", "个人信息收集清单")
    }

    override fun getLayoutId() = R.layout.base_activity_web

    override fun isActionBar() = true

    override fun initView() {
        setTitleText(intent.getStringExtra("title") ?: "")
        val web = findViewById<WebView>(R.id.baseWebView)
        web.settings.javaScriptEnabled = true
        web.webViewClient = WebViewClient()
        web.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
