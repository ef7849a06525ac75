/*
 * Shows the settings screen: the account row, links to other screens and web pages, logout and
 * account deletion, and native and banner ads that are hidden for VIP users. Login state lives
 * entirely in SPUtil preferences. onResume reads them each time to rebuild the name, avatar and
 * tip, and deleteData resets them. Deletion is asynchronous: the confirm dialog shows the loading
 * dialog and starts the request with a DeleteUserCallback. That callback reports back through msg,
 * and the main-thread handler then dismisses the loading dialog and updates the views.
 */
package com.sr.cejuyiczclds.activity

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import com.elmemex.ad.manager.AdController
import com.elmemex.base.WebViewActivity
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.ToastUtils
import com.sr.cejuyiczclds.R
import com.sr.cejuyiczclds.bean.UserBean
import com.sr.cejuyiczclds.dialog.DialogDeleteUser
import com.sr.cejuyiczclds.dialog.DialogExitLogin
import com.sr.cejuyiczclds.utils.GetDataUtils
import com.sr.cejuyiczclds.utils.HttpUtils
import kotlinx.android.synthetic.main.activity_setting_2.*

import java.util.TreeMap

class SettingActivity : BaseActivity() {

    /**
     * Chosen in onResume from the stored username, the third-party name, or a prefix plus the user
     * id.
     */
    private var displayName = ""
    /**
     * Bound to the main looper, so msg can be called from any thread. Code 0 means the deletion
     * succeeded and resets the account views; code 1 only shows the failure toast. Both dismiss
     * the loading dialog first, and returning false leaves the message unconsumed.
     */
    var handler: Handler = Handler(Looper.getMainLooper()) { msg ->
        loadingDialog.dismiss()
        when (msg.what) {
            0 -> {
                ToastUtils.getInstance(this@SettingActivity).showShortToast("注销成功")
                tv_user_name.text = "立即登录"
                tv_me_tip.text = "登录后享受更多服务"
                iv_user_avatar.setImageResource(R.mipmap.icon_user_avatar_1)
            }
            1 -> ToastUtils.getInstance(this@SettingActivity).showShortToast("注销失败")
        }
        false
    }
    private var adController: AdController? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_setting_2
    }

    override fun initView() {
        setTitleText(R.string.setting)
        // Kept so onDestroy can release it; both ad containers are the views onResume hides for
        // VIP users.
        adController = AdController.Builder(this,"list_page").setContainer(ll_native_ad_2).setBannerContainer(
            bannerAd2
        ).create()
        adController?.show()
        initListener()
    }

    override fun isActionBar(): Boolean {
        return true
    }

    private fun initListener() {
        // Logged-in users get the logout dialog from the account row; everyone else goes to the
        // login screen.
        rl_user.setOnClickListener {
            if (SPUtil.getInstance().getBoolean("islogin", false)) {
                exitLogin()
            } else {
                startActivity(Intent(mContext, LoginActivity::class.java))
            }
        }

        findViewById<LinearLayout>(R.id.aboutus).setOnClickListener {
            startActivity(Intent(mContext, AboutUsActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.vip).setOnClickListener {
            startActivity(Intent(this, PayActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.yinsi).setOnClickListener {
            WebViewActivity.gotoPrivacyPolicy(this)
        }
        findViewById<LinearLayout>(R.id.xieyi).setOnClickListener {
            WebViewActivity.gotoUserAgreement(this)
        }
        findViewById<LinearLayout>(R.id.feelback).setOnClickListener {
            startActivity(Intent(this, FeedBackActivity::class.java))
        }

        // Both deletion and logout require the islogin flag; without it only a toast is shown.
        rl_mine_delete.setOnClickListener {
            if (SPUtil.getInstance().getBoolean("islogin")) {
                deleteUser()
            } else {
                ToastUtils.getInstance(mContext).showShortToast("未登录")
            }
        }
        rl_mine_logout.setOnClickListener {
            if (SPUtil.getInstance().getBoolean("islogin")) {
                exitLogin()
            } else {
                ToastUtils.getInstance(mContext).showShortToast("未登录")
            }
        }

        findViewById<LinearLayout>(R.id.online_service).setOnClickListener {
            // Tries an external app for the support page first; if startActivity throws, for
            // example when no app handles ACTION_VIEW, the in-app WebViewActivity loads the same
            // address.
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data =
                    Uri.parse("https://kefu.example/webim/im.html?configId=YOUR_CONFIG_ID")
                startActivity(intent)
            } catch (e: Exception) {
                val intent = WebViewActivity.getIntent(
                    this,
                    "https://kefu.example/webim/im.html?configId=YOUR_CONFIG_ID"
                )
                startActivity(intent)
            }
        }

        sdkList.setOnClickListener {
            WebViewActivity.gotoSDKList(this)
        }
        userInfoList.setOnClickListener {
            WebViewActivity.gotoUserInfoList(this)
        }
    }

    /**
     * Closes the loading dialog if the screen stops while a deletion request is still pending.
     */
    override fun onStop() {
        super.onStop()
        dismissLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        adController?.destroy()
    }

    /**
     * Logout is local only: confirming clears the stored login data and resets the views without
     * any network call.
     */
    private fun exitLogin() {
        val dialog = DialogExitLogin()
        dialog.show(supportFragmentManager, "退出登录")
        dialog.setLoginListener(object : DialogExitLogin.DialogExitLoginListener {
            override fun yes() {

                deleteData()
                dialog.dismiss()
                Toast.makeText(mContext, "退出成功", Toast.LENGTH_SHORT).show()
                tv_user_name.text = "立即登录"
                tv_me_tip.text = "登录后享受更多服务"
                iv_user_avatar.setImageResource(R.mipmap.icon_user_avatar_1)
            }

            override fun no() {

                dialog.dismiss()
            }

        })
    }

    private fun deleteUser() {
        val dialog = DialogDeleteUser()
        dialog.show(supportFragmentManager, "注销")
        dialog.setZhuXiaoListener(object : DialogDeleteUser.DialogDeleteUserListener {
            override fun yes() {
                // If userbean is missing or cannot be parsed, the exception is swallowed and the
                // request goes out with an empty id.
                var id = ""
                try {
                    id =
                        GsonUtils.parseObject(
                            SPUtil.getInstance().getString("userbean"),
                            UserBean::class.java
                        ).data.id.toString()
                } catch (e: Exception) {
                }
                // TreeMap keeps the request parameters sorted by key; here the only key is id.
                val map: TreeMap<String, String> = TreeMap()
                map["id"] = id
                loadingDialog.setTitleText("注销中...")
                // Shown before the request starts; the handler dismisses it once msg reports the
                // result.
                loadingDialog.show()
                // The result arrives later through DeleteUserCallback, which calls deleteData and
                // msg on this activity.
                HttpUtils.getData(map, "passport.unregister", DeleteUserCallback(this@SettingActivity))
                dialog.dismiss()
            }

            override fun no() {
                dialog.dismiss()
            }
        })
    }

    /**
     * Resets every stored login, VIP and credential value to false or empty. It runs on logout and
     * after a successful deletion, and the next onResume then reads these values as logged out.
     */
    fun deleteData() {
        SPUtil.getInstance().putBoolean("islogin", false)
        SPUtil.getInstance().putBoolean("iscode", false)
        SPUtil.getInstance().putBoolean("isrememberpwd", false)
        SPUtil.getInstance().putBoolean("isrememberuser", false)
        SPUtil.getInstance().putBoolean("isloginbythird", false)
        SPUtil.getInstance().putBoolean("isvip", false)
        SPUtil.getInstance().putString("openid", "")
        SPUtil.getInstance().putString("logintype", "")
        SPUtil.getInstance().putString("userbean", "")
        SPUtil.getInstance().putString("username", "")
        SPUtil.getInstance().putString("userpwd", "")
        SPUtil.getInstance().putString("othername", "")
    }


    /**
     * Wraps a result code in a Message so the handler applies it on the main thread.
     */
    fun msg(m: Int) {
        val msg = Message.obtain()
        msg.what = m
        handler.sendMessage(msg)
    }

    override fun onResume() {
        super.onResume()

        // The third-party branch applies only when no username is stored and isloginbythird is
        // set. For example, an empty username, the flag true, an empty othername and user id 42
        // give the prefix followed by 42; a non-empty othername is used as is.
        if (SPUtil.getInstance().getString("username", "") == "" && SPUtil.getInstance()
                .getBoolean("isloginbythird", false)
        ) {
            val othername = SPUtil.getInstance().getString("othername", "")
            if (TextUtils.isEmpty(othername)) {
                displayName =
                    "用户" + GsonUtils.parseObject(
                        SPUtil.getInstance().getString("userbean"),
                        UserBean::class.java
                    ).data.id
            } else {
                displayName = othername
            }

        } else {
            displayName = SPUtil.getInstance().getString("username", "")
        }

        // displayName is always computed but only shown when logged in.
        if (!SPUtil.getInstance().getBoolean("islogin", false)) {
            // When logged out, the stored name is ignored and the login prompt and default avatar
            // are shown.
            tv_user_name.text = "立即登录"
            tv_me_tip.text = "登录后享受更多服务"
            iv_user_avatar.setImageResource(R.mipmap.icon_user_avatar_1)
        } else {
            tv_user_name.text = displayName
            iv_user_avatar.setImageResource(R.mipmap.icon_user_avatar_2)



            // For VIP users the tip shows an expiry label. time is filled only when vipLe returns
            // 13; it stays empty otherwise, including when vipLe throws.
            if (!GetDataUtils.isVip()) {
                tv_me_tip.text = "开通VIP享受更多服务"
            } else {
                var time = ""
                try {
                    if (GetDataUtils.vipLe() == 13) {
                        time = "永久"
                    }

                } catch (e: Exception) {

                }
                tv_me_tip.text = "会员到期时间： $time"
            }
        }





        //判断如果是会员
        if (GetDataUtils.isVip()) {
            // Ad visibility follows whatever GetDataUtils.isVip reports at each resume, so a VIP
            // change made on another screen takes effect on return here.
            bannerAd2.visibility = View.GONE
            ll_native_ad_2.visibility = View.GONE
        } else {
            bannerAd2.visibility = View.VISIBLE
            ll_native_ad_2.visibility = View.VISIBLE
        }
    }


}
