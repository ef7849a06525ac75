package com.sr.cejuyiczclds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.elmemex.base.WebViewActivity;
import com.elmemex.base.util.*;
import com.sr.cejuyiczclds.activity.*;
import com.sr.cejuyiczclds.bean.UserBean;
import com.sr.cejuyiczclds.utils.*;
import com.sr.stub.BackendServer;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

/** Issue 4 (settings, account, pages, feedback) and issue 5 (VIP purchase, trial). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w500dp-h800dp")
public class SettingsPayTest {
    BackendServer server;

    @Before public void up() { server = BackendServer.start(); System.setProperty("api.url", server.url()); }
    @After public void down() { server.stop(); }

    static void await(BooleanSupplier c) throws Exception {
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
        assertTrue(c.getAsBoolean());
    }
    static SPUtil sp() { return SPUtil.getInstance(); }
    static String toast() { return ShadowToast.getTextOfLatestToast(); }
    static void awaitToast(String t) throws Exception { await(() -> t.equals(toast())); }
    static void click(Activity a, int id) { a.findViewById(id).performClick(); ShadowLooper.idleMainLooper(); }
    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
    static String next(Activity a) { return shadowOf(a).getNextStartedActivity().getComponent().getClassName(); }
    static void dialog(FragmentActivity a, String tag, int id) {
        a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id).performClick();
    }
    static String id() { return "" + GsonUtils.parseObject(sp().getString("userbean"), UserBean.class).getData().getId(); }

    static String call(String service, String... kv) throws Exception {
        TreeMap<String, String> m = new TreeMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        CompletableFuture<String> f = new CompletableFuture<>();
        HttpUtils.getData(m, service, new HttpUtils.RequestCallback() {
            public void onSuccess(String r) { f.complete(r); }
            public void onFailure(String e, Exception x) { f.complete(null); }
        });
        return f.get(5, TimeUnit.SECONDS);
    }

    /** Third-party login stored as the app stores it (openid, logintype, LoginUtils). */
    static String loginThird(String openId) throws Exception {
        sp().putString("openid", openId);
        sp().putString("logintype", "QQ");
        sp().putString("userbean", "");
        LoginUtils.otherLogin();
        await(() -> !sp().getString("userbean", "").isEmpty());
        sp().putBoolean("islogin", true);
        sp().putString("username", "");
        return id();
    }

    String loginPhone(String mobile) throws Exception {
        call("passport.regcode", "mobile", mobile);
        call("passport.registerByMobile", "mobile", mobile, "code", server.codeFor(mobile), "password", "123456");
        sp().putString("userbean", call("passport.loginMobile", "mobile", mobile, "password", MD5Utlis.md5("123456")));
        sp().putBoolean("islogin", true);
        sp().putString("username", mobile);
        return id();
    }

    @Test public void settingsShowAccountStateAndHideAdsForVip() throws Exception {
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity a = c.get();
        assertEquals("立即登录", text(a, R.id.tv_user_name));
        loginPhone("13800000001");
        c.pause().resume();
        assertEquals("13800000001", text(a, R.id.tv_user_name));
        assertEquals("开通VIP享受更多服务", text(a, R.id.tv_me_tip));
        assertEquals(View.VISIBLE, a.findViewById(R.id.bannerAd2).getVisibility());
        String id = loginThird("qq-1");
        c.pause().resume();
        assertEquals("用户" + id, text(a, R.id.tv_user_name));
        sp().putString("othername", "小明");
        server.markPaid(id);
        loginThird("qq-1");
        c.pause().resume();
        assertEquals("小明", text(a, R.id.tv_user_name));
        assertEquals("会员到期时间： 永久", text(a, R.id.tv_me_tip));
        assertEquals(View.GONE, a.findViewById(R.id.bannerAd2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll_native_ad_2).getVisibility());
    }

    @Test public void logoutYesClearsNoKeeps() throws Exception {
        loginPhone("13800000002");
        SettingActivity a = Robolectric.setupActivity(SettingActivity.class);
        click(a, R.id.rl_mine_logout);
        dialog(a, "退出登录", R.id.tv_dialog_exit_login_no);
        assertTrue(sp().getBoolean("islogin"));
        click(a, R.id.rl_mine_logout);
        dialog(a, "退出登录", R.id.tv_dialog_exit_login_yes);
        assertFalse(sp().getBoolean("islogin"));
        assertEquals("", sp().getString("userbean"));
        assertEquals("退出成功", toast());
        click(a, R.id.rl_mine_delete);
        assertEquals("未登录", toast());
        ShadowToast.reset();
        click(a, R.id.rl_mine_logout);
        assertEquals("未登录", toast());
    }

    @Test public void deleteAccountOrRefusal() throws Exception {
        loginPhone("13800000003");
        SettingActivity a = Robolectric.setupActivity(SettingActivity.class);
        click(a, R.id.rl_mine_delete);
        dialog(a, "注销", R.id.tv_dialog_delete_user_yes);
        awaitToast("注销成功");
        assertFalse(server.hasUser("13800000003"));
        assertFalse(sp().getBoolean("islogin"));
        loginThird("qq-3");
        call("passport.unregister", "id", id()); // gone on the server: it refuses
        click(a, R.id.rl_mine_delete);
        dialog(a, "注销", R.id.tv_dialog_delete_user_yes);
        awaitToast("注销失败");
        assertTrue(sp().getBoolean("islogin"));
    }

    @Test public void aboutShowsPackageAndFilingPage() {
        AboutUsActivity a = Robolectric.setupActivity(AboutUsActivity.class);
        assertEquals("测距仪", text(a, R.id.appName));
        assertEquals("1.0.0", text(a, R.id.appVersion));
        click(a, R.id.appBeiAn);
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("https://beian.miit.gov.cn"));
    }

    @Test public void settingsRowsOpenTheirPages() {
        SettingActivity a = Robolectric.setupActivity(SettingActivity.class);
        Set<String> urls = new HashSet<>();
        for (int id : new int[]{R.id.xieyi, R.id.yinsi, R.id.sdkList, R.id.userInfoList}) {
            click(a, id);
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
            urls.add(i.toUri(0));
        }
        assertEquals(4, urls.size());
        click(a, R.id.vip);
        assertEquals(PayActivity.class.getName(), next(a));
        click(a, R.id.feelback);
        assertEquals(FeedBackActivity.class.getName(), next(a));
        click(a, R.id.online_service);
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("https://kefu.example/"));
        shadowOf(a.getApplication()).checkActivities(true); // nothing else takes the link
        click(a, R.id.online_service);
        Intent w = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), w.getComponent().getClassName());
        assertTrue(w.toUri(0).contains("kefu.example"));
    }

    @Test public void feedbackSentOrRefused() throws Exception {
        FeedBackActivity a = Robolectric.setupActivity(FeedBackActivity.class);
        click(a, R.id.tv_feedback_submit);
        assertEquals("请输入反馈内容", toast());
        ((EditText) a.findViewById(R.id.et_feedback_content)).setText("尺子不准");
        System.setProperty("api.url", "http://127.0.0.1:1/api.php");
        click(a, R.id.tv_feedback_submit);
        awaitToast("提交失败，请重试");
        System.setProperty("api.url", server.url());
        click(a, R.id.tv_feedback_submit);
        awaitToast("反馈成功");
        assertEquals(List.of("尺子不准"), server.feedbacks());
        assertTrue(a.isFinishing());
    }

    @Test public void plansSelectOneAndChannelsExclude() {
        PayActivity a = Robolectric.setupActivity(PayActivity.class);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        assertEquals(4, rv.getChildCount());
        View v = rv.getChildAt(2);
        assertEquals("三个月(90天)" + OtherUtils.moneyFormat(17.99), ((TextView) v.findViewById(R.id.pay_vip_time_type)).getText()
                + "" + ((TextView) v.findViewById(R.id.pay_vip_time)).getText() + ((TextView) v.findViewById(R.id.pay_vip_money)).getText());
        v.findViewById(R.id.rl_pay_item).performClick();
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 4; i++) assertEquals(i == 2, a.getList().get(i).getSelect());
        assertTrue(rv.getChildAt(2).findViewById(R.id.rl_pay_item).getWidth() > rv.getChildAt(0).findViewById(R.id.rl_pay_item).getWidth());
        CheckBox ali = a.findViewById(R.id.ck_ali_pay), wx = a.findViewById(R.id.ck_wechat_pay);
        wx.performClick();
        wx.performClick();
        assertTrue(wx.isChecked() && !ali.isChecked());
        ali.performClick();
        assertTrue(ali.isChecked() && !wx.isChecked());
    }

    /** Buys and waits for the order's billing page in the WebView. */
    static void buy(PayActivity a) throws Exception {
        ShadowWebView w = shadowOf((WebView) a.findViewById(R.id.web));
        String old = w.getLastLoadedUrl();
        click(a, R.id.tv_btn_buy);
        await(() -> w.getLastLoadedUrl() != old && w.getLastLoadedUrl().contains("/pay?orderId="));
    }

    @Test public void buyRulesAndStatusAfterPaying() throws Exception {
        ActivityController<PayActivity> c = Robolectric.buildActivity(PayActivity.class).setup();
        PayActivity a = c.get();
        click(a, R.id.tv_btn_buy);
        assertEquals("请先同意《会员服务协议》", toast());
        click(a, R.id.payAgreement);
        click(a, R.id.tv_btn_buy);
        assertEquals(LoginActivity.class.getName(), next(a));
        String id = loginThird("qq-pay");
        click(a, R.id.ck_wechat_pay);
        buy(a);
        c.pause().resume(); // back from the billing page, unpaid
        awaitToast("支付失败");
        server.markPaid(id);
        buy(a);
        c.pause().resume();
        awaitToast("支付成功");
        assertTrue(a.isFinishing());
        click(a, R.id.tv_btn_buy);
        assertEquals("您已是VIP", toast());
    }

    @Test public void phoneLoginAskedToReloginAndOrderError() throws Exception {
        loginPhone("13800000005");
        ActivityController<PayActivity> c = Robolectric.buildActivity(PayActivity.class).setup();
        PayActivity a = c.get();
        click(a, R.id.payAgreement);
        buy(a);
        c.pause().resume();
        awaitToast("若已支付成功，请重新登录以同步会员状态");
        call("passport.unregister", "id", id()); // unknown user: the order is refused
        click(a, R.id.tv_btn_buy);
        awaitToast("请求失败，请重试");
        assertFalse(a.getLoadingDialog().isShowing());
    }

    @Test public void trialOncePerUserForFiveMinutes() throws Exception {
        String id = loginThird("qq-trial");
        assertFalse(GetDataUtils.isVip());
        PayActivity a = Robolectric.setupActivity(PayActivity.class);
        click(a, R.id.tryUse);
        assertEquals("恭喜您，成功试用5分钟", toast());
        assertTrue(a.isFinishing() && GetDataUtils.isVip());
        PayActivity b = Robolectric.setupActivity(PayActivity.class);
        click(b, R.id.tryUse);
        assertEquals("每个用户只能申请试用一次", toast());
        assertFalse(b.isFinishing());
        long left = VipInfo.INSTANCE.trialExpireTime() - System.currentTimeMillis();
        assertTrue(left > 290_000 && left <= 300_000);
        sp().putLong("try_trial_time" + id, System.currentTimeMillis() - 1); // five minutes later
        assertFalse(GetDataUtils.isVip());
    }
}
