/*
 * Drives a sign-in screen that takes a phone number and password, or hands off to QQ or WeChat
 * login, with every button gated on the isAgree checkbox. initView wires up the WeChat API, the
 * text watcher, the click listeners, the QQ instance and the clickable agreement text. Phone login
 * posts an MD5 of the password through HttpUtils. Its callback saves or clears the remembered
 * credentials in SPUtil and reports the outcome through msg, which hands off to the main-looper
 * handler to dismiss the loading dialog and show a toast. onResume reuses those saved values to
 * log in again automatically, and after a third-party attempt it checks a flag once, three seconds
 * later.
 */
package com.sr.cejuyiczclds.activity

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View

import com.elmemex.base.WebViewActivity
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.baseclass.ForegroundObserver
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.KeyBoardUtlis
import com.elmemex.base.util.MD5Utlis
import com.elmemex.base.util.RegularUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.ToastUtil
import com.elmemex.base.util.toast
import com.sr.cejuyiczclds.BaseUiListener
import com.sr.cejuyiczclds.R
import com.sr.cejuyiczclds.bean.DataBean
import com.sr.cejuyiczclds.bean.UserBean
import com.sr.cejuyiczclds.utils.HttpUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import kotlinx.android.synthetic.main.activity_login.*

import java.util.Timer
import java.util.TimerTask
import java.util.TreeMap

class LoginActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    private var mIUiListener: BaseUiListener? = null
    private var mTencent: Tencent? = null

    /**
     * Order matters here. regToWx must run before the WeChat button can be tapped, because
     * loginByWX dereferences api with !!. initWatch must run before the two addTextChangedListener
     * calls, because watcher is lateinit and reading it earlier throws.
     */
    override fun initView() {
        regToWx()
        initImmersionBar(R.color.white)
        initListener()
        initWatch()
        et_login_phone.addTextChangedListener(watcher)
        et_login_pwd.addTextChangedListener(watcher)
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", applicationContext)
        initProtocol()
    }

    /**
     * One watcher instance is shared by both fields, so an edit to either field re-evaluates the
     * pair.
     */
    private lateinit var watcher: TextWatcher

    private fun initWatch() {
        watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Reads both fields, not just s. tv_login_btn_1 shows while either field is empty, and
            // tv_login_btn_2, the one with the login click listener, shows once both hold at least
            // one character.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (et_login_phone.text.isNotEmpty() && et_login_pwd.text.isNotEmpty()) {
                    tv_login_btn_1.visibility = View.GONE
                    tv_login_btn_2.visibility = View.VISIBLE
                } else {
                    tv_login_btn_1.visibility = View.VISIBLE
                    tv_login_btn_2.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Each span covers its whole string (0 to length), so the full bracketed title is clickable
     * and opens the matching WebViewActivity page.
     */
    private fun initProtocol() {
        //设置协议
        val userAgreement = SpannableString("《用户服务协议》")
        val privacyPolicy = SpannableString("《隐私政策》")
        userAgreement.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.gotoUserAgreement(this@LoginActivity)
            }
        }, 0, userAgreement.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        privacyPolicy.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.gotoPrivacyPolicy(this@LoginActivity)
            }
        }, 0, privacyPolicy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        yinsiTipText.text = SpannableStringBuilder()
            .append("阅读并同意")
            .append(userAgreement)
            .append("和")
            .append(privacyPolicy)
        // Without LinkMovementMethod, the ClickableSpans would render but taps on them would not
        // reach onClick.
        yinsiTipText.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Each listener first checks isAgree and returns early with a toast when it is unchecked, so
     * no action proceeds without the box ticked.
     */
    private fun initListener() {

        tv_login_add.setOnClickListener {
           if (!isAgree.isChecked) {
                toast("请先勾选同意《用户服务协议》和《隐私政策》")
                return@setOnClickListener
            }
            val intent = Intent(this@LoginActivity, EditUserPhoneActivity::class.java)
            // The register and reset buttons open the same activity and differ only in the "flag"
            // extra, "add" or "reset".
            intent.putExtra("flag", "add")
            startActivity(intent)
        }

        tv_login_reset.setOnClickListener {
            if (!isAgree.isChecked) {
                toast("请先勾选同意《用户服务协议》和《隐私政策》")
                return@setOnClickListener
            }
            val intent = Intent(this@LoginActivity, EditUserPhoneActivity::class.java)
            intent.putExtra("flag", "reset")
            startActivity(intent)
        }

        iv_login_qq.setOnClickListener {
            if (!isAgree.isChecked) {
                toast("请先勾选同意《用户服务协议》和《隐私政策》")
                return@setOnClickListener
            }
            // Setting otherLoginFlag makes the next onResume schedule the delayed third-party
            // result check.
            otherLoginFlag = true
            ForegroundObserver.isShowAd = false
            loginByQQ()
        }

        iv_login_wx.setOnClickListener {
            if (!isAgree.isChecked) {
                toast("请先勾选同意《用户服务协议》和《隐私政策》")
                return@setOnClickListener
            }
            otherLoginFlag = true
            ForegroundObserver.isShowAd = false
            loginByWX()
        }

        tv_login_btn_2.setOnClickListener {
            if (!isAgree.isChecked) {
                toast("请先勾选同意《用户服务协议》和《隐私政策》")
                return@setOnClickListener
            }
            KeyBoardUtlis.autoDismissKeyBoard(et_login_phone)
            KeyBoardUtlis.autoDismissKeyBoard(et_login_pwd)
            login()
        }
    }

    private var api: IWXAPI? = null

    /**
     * If WeChat is missing, only a toast appears. Otherwise a SendAuth request with scope
     * snsapi_userinfo is sent and the loading dialog is shown; in this class it is dismissed only
     * when the handler later receives a message.
     */
    private fun loginByWX() {
        if (!api!!.isWXAppInstalled) {
            ToastUtil.showToast("您的设备未安装微信客户端")
        } else {
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_sdk_demo_test"
            api!!.sendReq(req)
            loadingDialog.show()
        }
    }

    /**
     * mIUiListener is kept in a field because onActivityResult must pass the same listener to
     * Tencent.onActivityResultData.
     */
    private fun loginByQQ() {
        loadingDialog.show()
        mIUiListener = BaseUiListener(applicationContext)
        mTencent!!.login(this@LoginActivity, "all", mIUiListener)
    }

    private var errmsg: String? = null

    /**
     * pwdMd5 is non-null only on auto-login from onResume, where the stored hash is sent as is and
     * the password-format check is skipped. From the button it is null, so the typed password must
     * pass RegularUtils.isPassword and is then hashed. For example, a valid phone with an invalid
     * typed password gives the toast below and sends no request.
     */
    private fun login(pwdMd5: String? = null) {
        if (RegularUtils.validatePhoneNumber(et_login_phone.text.toString())
            && (pwdMd5 != null || RegularUtils.isPassword(et_login_pwd.text.toString()))
        ) {
            // TreeMap iterates its keys in sorted order, so HttpUtils sees "mobile" before
            // "password".
            val params = TreeMap<String, String>()
            params["mobile"] = et_login_phone.text.toString()
            params["password"] = pwdMd5 ?: MD5Utlis.md5(et_login_pwd.text.toString())
            loadingDialog.setTitleText("请稍后...")
            loadingDialog.show()
            HttpUtils.getData(params, "passport.loginMobile",object : HttpUtils.RequestCallback{
                override fun onSuccess(response: String) {
                    Log.e("登录", response)
                    // msg stays empty if parsing UserBean throws, which sends the response down
                    // the else branch.
                    var msg = ""
                    try {
                        msg = GsonUtils.parseObject(response, UserBean::class.java).msg
                    } catch (e: Exception) {
                    }
                    try {
                        if (msg == "OK") {
                            msg(1)
                            SPUtil.getInstance().putBoolean("islogin", true)
                            SPUtil.getInstance().putBoolean("isrememberuser", true)//是否记住用户名
                            SPUtil.getInstance().putBoolean("isrememberpwd",true)//是否记住密码
                            SPUtil.getInstance().putString("username", et_login_phone.text.toString())
                            // params["password"] holds the hash in both paths, so the stored value
                            // can be passed straight back into login(pwdMd5).
                            SPUtil.getInstance().putString("userpwd", params["password"])//只存MD5，不存明文
                            SPUtil.getInstance().putString("userbean", response)
                            finish()
                        } else {
                            // If this DataBean parse throws, control jumps to the catch and
                            // reports msg(3), and the saved flags below are left unchanged.
                            errmsg = GsonUtils.parseObject(response, DataBean::class.java).msg
                            msg(2)
                            SPUtil.getInstance().putBoolean("islogin", false)
                            SPUtil.getInstance().putBoolean("isrememberuser", false)//是否记住用户名
                            SPUtil.getInstance().putBoolean("isrememberpwd",false)//是否记住密码
                            SPUtil.getInstance().putString("username", "")
                            SPUtil.getInstance().putString("userpwd", "")
                        }
                    } catch (e: Exception) {
                        // Any exception in the success branch also ends here, so the user sees the
                        // generic failure toast.
                        msg(3)
                    }

                }

                override fun onFailure(msg: String, e: Exception) {
                    msg(3) //请求失败
                }
            })
        } else {
            ToastUtil.showShortToast("请输入正确的账号或密码")
        }
    }

    /**
     * The TimerTask in onResume runs on a timer thread, so status travels as a Message to the
     * main-looper handler instead of touching views directly.
     */
    private fun msg(i: Int) {
        val message = Message.obtain()
        message.what = i
        handler.sendMessage(message)
    }

    /**
     * Message codes: 1 is success, 2 shows the server text from errmsg, and 3 is a request or
     * parse failure. Any other code, such as 4, only dismisses the dialog. errmsg is written
     * before msg(2) is sent, so the handler reads the matching text.
     */
    var handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            loadingDialog.dismiss()
            when (msg.what) {
                1 -> {
                    ToastUtil.showToast("登录成功")
                }
                2 -> {
                    ToastUtil.showToast(errmsg)
                }
                3 -> {
                    ToastUtil.showToast("请求失败,请重试")
                }
            }
        }
    }

    /**
     * Runs on every resume. While isrememberuser and isrememberpwd are true, each return to this
     * screen re-sends the stored hash; a rejected login sets both to false, which stops the
     * repeat.
     */
    override fun onResume() {
        super.onResume()
        if (SPUtil.getInstance().getBoolean("isrememberuser", false)) {
            et_login_phone.setText(SPUtil.getInstance().getString("username"))
            if (SPUtil.getInstance().getBoolean("isrememberpwd",false)) {
                login(SPUtil.getInstance().getString("userpwd"))
            }
        }
        // After a QQ or WeChat tap, waits 3000 ms, then reads isloginbythird once. When it is
        // true, this sets islogin, clears username, reports success and finishes. msg(4) is sent
        // either way and only closes the loading dialog.
        if (otherLoginFlag) {
            // Check the third-party login result a few seconds after returning
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // Cancelling inside run lets the Timer's thread end after this single run.
                    timer.cancel()
                    if (SPUtil.getInstance().getBoolean("isloginbythird", false)) {
                        SPUtil.getInstance().putBoolean("islogin", true)
                        SPUtil.getInstance().putString("username", "")
                        msg(1)
                        finish()
                    }
                    msg(4)
                }
            }, 3000)
        }

    }

    /**
     * Set to true only by the QQ and WeChat buttons.
     */
    private var otherLoginFlag: Boolean = false

    /**
     * 注册微信API
     */
    private fun regToWx() {
        //通过WXAPIFactory工厂获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false)
        //将应用的appid注册到微信
        api?.registerApp("YOUR_WX_APP_ID")
    }

    /**
     * Only requestCode 11101 is forwarded to Tencent along with mIUiListener; every request still
     * reaches super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun isActionBar(): Boolean {
        return false
    }
}
