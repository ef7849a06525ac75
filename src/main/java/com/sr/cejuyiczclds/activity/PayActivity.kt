/*
 * Runs the VIP purchase screen: a horizontal list of plans, an agreement toggle, two
 * payment-method boxes and a buy button that hands the first selected plan and the chosen channel
 * to PayUtils. isPaying marks that a payment was started. The next onResume then schedules a check
 * 3 seconds later: a third-party re-login for users who signed in that way, or otherwise just a
 * hint to log in again. Results from that background work come back to the main thread as Message
 * codes through handler, which dismisses the loading dialog and shows a toast. Any resume while
 * the stored "isvip" flag is true closes the screen.
 */
package com.sr.cejuyiczclds.activity

import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elmemex.base.WebViewActivity
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.baseclass.ForegroundObserver
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.LogUtils
import com.elmemex.base.util.PackageUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.ToastUtil
import com.elmemex.base.util.toast
import com.elmemex.base.widget.loaddialog.LoadingDialog
import com.sr.cejuyiczclds.R
import com.sr.cejuyiczclds.adapter.VipRecylerViewAdapter
import com.sr.cejuyiczclds.bean.DataBean
import com.sr.cejuyiczclds.bean.PayBean
import com.sr.cejuyiczclds.bean.UserBean
import com.sr.cejuyiczclds.utils.GetDataUtils
import com.sr.cejuyiczclds.utils.HttpUtils
import com.sr.cejuyiczclds.utils.PayUtils
import com.sr.cejuyiczclds.utils.VipInfo
import com.tencent.mm.opensdk.utils.Log

import java.util.Timer
import java.util.TimerTask
import java.util.TreeMap

class PayActivity: BaseActivity() {

    /**
     * Set only in buyVip and cleared in onResume once the refresh is scheduled, so only the first
     * resume after starting a payment triggers the check.
     */
    var isPaying: Boolean = false
    /**
     * Counts resumes since a payment began. buyVip, the loading dialog's click handler and
     * onResume reset it to 0, so the value reaches 1 on the first resume after each purchase.
     */
    var showDialog: Int = 0
    /**
     * Only toggleChecking reads this; buyVip decides the channel from the Alipay box's checked
     * state instead.
     */
    var payType: Int = 0//支付方式  支付宝：0  微信：1
    /**
     * Filled by addDataForList before the adapter is created. buyVip uses the first entry whose
     * select is true.
     */
    var list: ArrayList<PayBean> = ArrayList()

    /**
     * Every message dismisses the loading dialog, including codes with no toast. 2 is paid, 1 is
     * not VIP after re-login, 3 is a request or parse error, and 5 asks the user to log in again.
     */
    private val handler: Handler = object: Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            loadingDialog.dismiss()
            // 支付成功
            if (msg.what == 2) {
                Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show()
                // 支付失败
            } else if (msg.what == 1) {
                Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show()
                // 服务端请求失败，请重试
            } else if (msg.what == 3) {
                Toast.makeText(mContext, "请求失败，请重试", Toast.LENGTH_SHORT).show()
                // 若已支付成功，请重新登录
            } else if (msg.what == 5) {
                Toast.makeText(mContext, "若已支付成功，请重新登录以同步会员状态", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pay
    }

    override fun initView() {

        //初始化支付方式
        findViewById<CheckBox>(R.id.ck_ali_pay).isChecked = true
        // Keeps payType consistent with the box checked on the line above.
        payType = 0
        // Must run before the adapter is built so the adapter receives the filled list.
        addDataForList()

        //recyclerView初始化
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView).adapter =
            VipRecylerViewAdapter(list)

        setTitleText("VIP购买")
        setShowBackImg(true)
        // Tapping the loading dialog closes it and resets the resume counter.
        loadingDialog.setClickListener(object: LoadingDialog.clickListener {
            override fun click() {
                showDialog = 0
                loadingDialog.dismiss()
            }
        })

        //试用
        findViewById<TextView>(R.id.tryUse).setOnClickListener {
            // Shows the trial result's message and leaves the screen only when the trial
            // succeeded.
            VipInfo.tryTrial { success, msg ->
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
                if (success) {
                    finish()
                }
            }
        }

        initListener()
        val agreementText = payAgreementText()
        val spString = SpannedString(agreementText)
        findViewById<TextView>(R.id.agreementText).text = spString
        // LinkMovementMethod is what lets the ClickableSpan inside the text receive taps.
        findViewById<TextView>(R.id.agreementText).movementMethod = LinkMovementMethod.getInstance()
    }

    private fun initListener() {
        //切换协议同意状态
        findViewById<LinearLayoutCompat>(R.id.payAgreement).setOnClickListener{
            // The view's selected state is the only record of consent; the buy handler checks it
            // first.
            it.isSelected = !it.isSelected
        }
        //立即支付
        findViewById<TextView>(R.id.tv_btn_buy).setOnClickListener {

            if (!findViewById<LinearLayoutCompat>(R.id.payAgreement).isSelected) {
                toast("请先同意《会员服务协议》")
                return@setOnClickListener
            }

            // Not logged in opens LoginActivity; a logged-in VIP only gets a toast; anyone else
            // has ForegroundObserver.isShowAd cleared before the purchase starts.
            if (SPUtil.getInstance().getBoolean("islogin", false)){
                if (!GetDataUtils.isVip()) {
                    ForegroundObserver.isShowAd = false
                    buyVip()
                } else {
                    ToastUtil.showToast("您已是VIP")
                }
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
        //选择支付方式：支付宝
        findViewById<CheckBox>(R.id.ck_ali_pay).setOnClickListener{
            payType = 0
            toggleChecking()
        }
        //选择支付方式：微信
        findViewById<CheckBox>(R.id.ck_wechat_pay).setOnClickListener{
            payType = 1
            toggleChecking()
        }
    }

    //会员服务协议
    private fun payAgreementText():SpannableStringBuilder{

        val agreement: SpannableString = SpannableString("《会员服务协议》")
        // The click span covers the whole bracketed title and opens the payment protocol page.
        agreement.setSpan(
            object: ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.gotoPayProtocol(this@PayActivity)
                }
            },
            0,
            agreement.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val builder = SpannableStringBuilder()
        builder.append("同意")
        // Recorded after "同意" so the colour covers only the title: "同意" is 2 chars and the title
        // 8, giving the range 2 to 10.
        val start = builder.length
        builder.append(agreement)
        // INCLUSIVE_EXCLUSIVE means the trailing text appended next does not take the blue colour.
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#FF338BFF")), start, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.append(",试用一小时之后98/年")
        return builder
    }

    /**
     * The two CheckBoxes toggle independently, so this restores exactly one checked box, including
     * re-checking a box the user just unchecked by tapping it again.
     */
    private fun toggleChecking() {
        if (payType == 0) {
            findViewById<CheckBox>(R.id.ck_ali_pay).isChecked = true
            findViewById<CheckBox>(R.id.ck_wechat_pay).isChecked = false
        } else {
            findViewById<CheckBox>(R.id.ck_ali_pay).isChecked = false
            findViewById<CheckBox>(R.id.ck_wechat_pay).isChecked = true
        }
    }

    private fun addDataForList() {

        // Clearing first keeps a repeated call from duplicating plans.
        list.clear()
        // This is the only entry that passes true in the fifth argument.
        list.add(
            PayBean(
                "VIP13",
                "永久",
                "永久卡",
                18.0,
                true,
            "${PackageUtils.getAppName(this@PayActivity)}永久VIP",
            "${PackageUtils.getAppName(this@PayActivity)}永久VIP",
            )
        )
        list.add(
            PayBean(
                "VIP1",
                "30天",
                "一个月",
                17.88,
                false,
            "${PackageUtils.getAppName(this@PayActivity)}一个月VIP",
            "${PackageUtils.getAppName(this@PayActivity)}一个月VIP"
            )
        )
        list.add(
            PayBean(
                "VIP3",
                "90天",
                "三个月",
                17.99,
                false,
            "${PackageUtils.getAppName(this@PayActivity)}三个月VIP",
            "${PackageUtils.getAppName(this@PayActivity)}三个月VIP"
            )
        )
        list.add(
            PayBean(
                "VIP12",
                "365天",
                "一年",
                22.99,
                false,
                "${PackageUtils.getAppName(this@PayActivity)}一年VIP",
                "${PackageUtils.getAppName(this@PayActivity)}一年永久VIP"
            )
        )

    }

    private fun buyVip() {

        isPaying = true
        showDialog = 0

        Log.e("支付测试----->", "开始执行充值事件")
        // If no plan is selected, a default PayBean is sent.
        var payBean = PayBean()
        for (bean in list) {
            if (bean.select) {
                payBean = bean
                break
            }
        }
        // Any state other than the Alipay box being checked sends "WX".
        val payChannel = if (findViewById<CheckBox>(R.id.ck_ali_pay).isChecked) { "ALI" } else { "WX" }
        loadingDialog.show()
        loadingDialog.isVisibility()
        PayUtils.payByWXOrALI(
            this@PayActivity,
            findViewById(R.id.web),
            payBean,
            payChannel
        )
    }

    /**
     * Each resume after buyVip first counts toward showDialog; the VIP check at the end runs on
     * every resume.
     */
    override fun onResume() {
        super.onResume()


        Log.e("ispaying", "$isPaying")
        if (isPaying) {
            ++showDialog
            LogUtils.e("showDialog-------->$showDialog")
            if (showDialog == 1) {
                // TimerTask runs on a background thread after 3000 ms, so both branches report
                // only through msg and the handler.
                Timer().schedule(object: TimerTask() {
                    override fun run() {
                        if (SPUtil.getInstance().getBoolean("isloginbythird")) {
                            otherLogin()
                        } else {
                            refreshUserInfo()
                        }
                    }
                }, 3000)
                isPaying = false
                showDialog = 0
            }
        }
        if (SPUtil.getInstance().getBoolean("isvip")) {
            finish()
        }
    }

    override fun isActionBar(): Boolean {
        return true
    }

    private fun otherLogin() {
        // TreeMap keeps the request keys sorted, openId before type.
        val fileMap: MutableMap<String, String> = TreeMap()
        val openid = SPUtil.getInstance().getString("openid")
        fileMap["openId"] = openid
        val type = SPUtil.getInstance().getString("logintype")
        fileMap["type"] = type
        HttpUtils.getData(fileMap, "passport.loginThird", object: HttpUtils.RequestCallback {
            override fun onSuccess(response: String) {
                LogUtils.e("支付后--------->$response")
                // Tries UserBean, then DataBean, to read msg; if both parses fail it posts code 3
                // and stops.
                val bean: String = try {
                    GsonUtils.parseObject(response, UserBean::class.java).msg
                } catch (e: Exception) {
                    try {
                        GsonUtils.parseObject(response, DataBean::class.java).msg
                    } catch (e2: Exception) {
                        msg(3)
                        return
                    }
                }
                try {
                    // Only "OK" stores the response as the new "userbean" and checks VIP status;
                    // any other msg posts nothing.
                    if ("OK" == bean) {
                        SPUtil.getInstance().putString("userbean", response)
                        SPUtil.getInstance().putBoolean("isloginbythird", true)
                        // Code 2 plus finish when the refreshed data reports VIP; otherwise code
                        // 1.
                        if (GetDataUtils.isVip()) {
                            msg(2)
                            finish()
                        } else {
                            msg(1)
                        }
                    }
                } catch (e: Exception) {
                    msg(3)
                }
            }

            override fun onFailure(msg: String, e: Exception) {
                // Qualified because the callback's msg parameter hides the activity's msg method.
                this@PayActivity.msg(3)
            }
        })
    }

    private fun refreshUserInfo() {

        // Posts only code 5, which asks the user to log in again to sync status.
        msg(5)
    }

    private fun msg(type: Int) {
        // Message.obtain takes a message from the shared pool; only what is set before sending.
        val message = Message.obtain()
        message.what = type
        handler.sendMessage(message)
    }
}
