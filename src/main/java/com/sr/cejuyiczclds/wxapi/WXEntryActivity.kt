/*
 * Receives the WeChat SDK's answer to an authorization request and then closes. onCreate and
 * onNewIntent both pass the intent to handleIntent and finish when it is not handled. A successful
 * SendAuth response has its code saved as openid, with logintype WX, before LoginUtils.otherLogin
 * runs. Any other response shows a cancelled or failed toast.
 */
package com.sr.cejuyiczclds.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.ToastUtil
import com.sr.cejuyiczclds.utils.LoginUtils
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** WeChat hands the SendAuth answer here; its code is kept as "openid" for passport.loginThird. */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newest delivery.
        setIntent(intent)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            SPUtil.getInstance().putString("openid", resp.code)
            SPUtil.getInstance().putString("logintype", "WX")
            LoginUtils.otherLogin()
        } else {
            ToastUtil.showToast(if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) "已取消微信登录" else "微信登录失败")
        }
        // Reached on both branches, so the screen never stays open after an answer.
        finish()
    }
}
