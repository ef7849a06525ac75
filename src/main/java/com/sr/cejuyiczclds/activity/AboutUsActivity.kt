/*
 * About screen that shows the app's version name and app name read through PackageUtils, along
 * with fixed contact and registration text. Tapping the registration line opens a lookup page in a
 * browser.
 */
package com.sr.cejuyiczclds.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.PackageUtils
import com.sr.cejuyiczclds.R

class AboutUsActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_about_us

    override fun isActionBar() = true

    override fun initView() {
        setTitleText("关于我们")
        findViewById<TextView>(R.id.appVersion).text = PackageUtils.getVersionName(this)
        findViewById<TextView>(R.id.appName).text = PackageUtils.getAppName(this)
        findViewById<TextView>(R.id.tv_email).text = "客服邮箱：service@mail.example"


        findViewById<View>(R.id.iv_appIcon).setOnClickListener {
            count++
        }
        findViewById<TextView>(R.id.appBeiAn).text = "粤ICP备19028523号-10A"
        findViewById<TextView>(R.id.appBeiAn).setOnClickListener {
            val uri = Uri.parse("https://beian.miit.gov.cn/#/Integrated/recordQuery")
            // ACTION_VIEW with an https URI goes to whatever app handles web links, and
            // startActivity throws ActivityNotFoundException if no app can handle it.
            val intent =  Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }
    }

    private var count = 0
}
