/*
 * Robolectric tests for the settings, about, feedback and payment screens, run against a
 * BackendServer whose URL reaches the app through the api.url system property. Tests reach
 * logged-in states by calling the backend through the app's own HttpUtils and writing the returned
 * user JSON into SPUtil. They then resume or start an activity so it picks that state up.
 * Server-side changes such as markPaid or passport.unregister are made between steps to drive the
 * app into its paid, unpaid and failed-request branches. Helpers poll the main looper for
 * asynchronous results and read toasts, dialogs and started intents from Robolectric shadows.
 */
package com.sr.cejuyiczclds;

import static com.sr.cejuyiczclds.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.elmemex.base.WebViewActivity;
import com.elmemex.base.util.*;
import com.sr.cejuyiczclds.activity.*;
import com.sr.cejuyiczclds.bean.*;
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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w500dp")
public class SettingsPayTest {
  BackendServer server;

  /**
   * The property is set before any activity is built, so every request made during the test
   * reaches this test's own server.
   */
  @Before public void up() { server = BackendServer.start(); System.setProperty("api.url", server.url()); }
  @After public void down() { server.stop(); }

  static void await(BooleanSupplier c) throws Exception {
    // Polls up to 200 times with a 50 ms sleep, about 10 seconds in all, idling the main looper
    // each round so posted callbacks run; the final check turns a timeout into an assertion
    // failure.
    for (int i = 0; i < 200 && !c.getAsBoolean(); i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
    assertTrue(c.getAsBoolean());
  }
  static SPUtil sp() { return SPUtil.getInstance(); }
  static void toast(String t) { assertEquals(t, ShadowToast.getTextOfLatestToast()); }
  static void awaitToast(String t) throws Exception { await(() -> t.equals(ShadowToast.getTextOfLatestToast())); }
  static void click(Activity a, int id) { a.findViewById(id).performClick(); ShadowLooper.idleMainLooper(); }
  static void eq(String want, Activity a, int id) { assertEquals(want, ((TextView) a.findViewById(id)).getText().toString()); }
  /**
   * getNextStartedActivity consumes the intent it returns, so consecutive calls check consecutive
   * launches in order.
   */
  static void opens(Class<?> c, Activity a) { assertEquals(c.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName()); }
  static String url(Activity a) { return shadowOf(a).getNextStartedActivity().getDataString(); }
  /**
   * Clicks a view inside the most recent dialog without idling the looper afterwards.
   */
  static void dialog(int id) { ShadowDialog.getLatestDialog().findViewById(id).performClick(); }

  /**
   * kv is read as alternating key and value, so an odd count throws. The call blocks until a
   * callback fires and returns the raw response body, or null on failure.
   */
  static String call(String service, String... kv) throws Exception {
    Map<String, String> m = new TreeMap<>();
    for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
    CompletableFuture<String> f = new CompletableFuture<>();
    HttpUtils.getData(m, service, new HttpUtils.RequestCallback() {
      public void onSuccess(String r) { f.complete(r); }
      public void onFailure(String e, Exception x) { f.complete(null); }
    });
    return f.get();
  }

  /**
   * Fakes a login by writing the response JSON and identity fields into SPUtil; isloginbythird is
   * true exactly when no phone number is given. Returns data.id of the parsed UserBean as a
   * string.
   */
  static String login(String userbean, String username, String openId) {
    sp().putString("userbean", userbean);
    sp().putString("username", username);
    sp().putString("openid", openId);
    sp().putString("logintype", "QQ");
    sp().putBoolean("isloginbythird", username.isEmpty());
    sp().putBoolean("islogin", true);
    return "" + GsonUtils.parseObject(userbean, UserBean.class).getData().getId();
  }
  static String loginThird(String openId) throws Exception {
    return login(call("passport.loginThird", "openId", openId, "type", "QQ"), "", openId);
  }
  /**
   * Registers with the code the test server issued for this number, sending the password as typed,
   * then logs in with the MD5 of the same password.
   */
  String loginPhone(String mobile) throws Exception {
    call("passport.regcode", "mobile", mobile);
    call("passport.registerByMobile", "mobile", mobile, "code", server.codeFor(mobile), "password", "123456");
    return login(call("passport.loginMobile", "mobile", mobile, "password", MD5Utlis.md5("123456")), mobile, "");
  }

  @Test public void accountStateAndAds() throws Exception {
    ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
    SettingActivity a = c.get();
    eq("立即登录", a, tv_user_name);
    loginPhone("13800000001");
    // After pause and resume the screen shows the login written to SPUtil, so the activity rereads
    // it on resume.
    c.pause().resume();
    eq("13800000001", a, tv_user_name);
    eq("开通VIP享受更多服务", a, tv_me_tip);
    // The first loginThird creates the user and yields its id for markPaid; the second fetches
    // fresh user JSON that carries the paid state.
    server.markPaid(loginThird("qq1"));
    String id = loginThird("qq1");
    c.pause().resume();
    eq("用户" + id, a, tv_user_name);
    eq("会员到期时间： 永久", a, tv_me_tip);
    // For a VIP user neither ad view may be visible.
    assertFalse(a.findViewById(bannerAd2).isShown() || a.findViewById(ll_native_ad_2).isShown());
  }

  @Test public void logout() throws Exception {
    loginPhone("13800000002");
    SettingActivity a = Robolectric.setupActivity(SettingActivity.class);
    click(a, rl_mine_logout);
    // Declining the logout dialog must leave islogin set.
    dialog(tv_dialog_exit_login_no);
    assertTrue(sp().getBoolean("islogin"));
    click(a, rl_mine_logout);
    dialog(tv_dialog_exit_login_yes);
    assertFalse(sp().getBoolean("islogin"));
    toast("退出成功");
    // With islogin cleared, the delete item answers with the 未登录 toast.
    click(a, rl_mine_delete);
    toast("未登录");
  }

  @Test public void deleteAccount() throws Exception {
    loginPhone("13800000003");
    SettingActivity a = Robolectric.setupActivity(SettingActivity.class);
    click(a, rl_mine_delete);
    dialog(tv_dialog_delete_user_yes);
    awaitToast("注销成功");
    assertFalse(server.hasUser("13800000003") || sp().getBoolean("islogin"));
    // The account is removed on the server directly, so the app's own delete request fails, shows
    // 注销失败 and keeps the local login.
    call("passport.unregister", "id", loginThird("qq3"));
    click(a, rl_mine_delete);
    dialog(tv_dialog_delete_user_yes);
    awaitToast("注销失败");
    assertTrue(sp().getBoolean("islogin"));
  }

  @Test public void about() {
    AboutUsActivity a = Robolectric.setupActivity(AboutUsActivity.class);
    eq("测距仪", a, appName);
    eq("1.0.0", a, appVersion);
    click(a, appBeiAn);
    assertTrue(url(a).startsWith("https://beian.miit.gov.cn"));
  }

  @Test public void pagesOpen() {
    SettingActivity a = Robolectric.setupActivity(SettingActivity.class);
    for (int id : new int[]{xieyi, yinsi, sdkList, userInfoList}) {
      click(a, id);
      opens(WebViewActivity.class, a);
    }
    click(a, vip);
    opens(PayActivity.class, a);
    click(a, online_service);
    // The customer-service item first starts an intent carrying a web address.
    assertTrue(url(a).startsWith("https://kefu.example/"));
    // From here Robolectric throws ActivityNotFoundException for intents that no activity
    // resolves, and the app then opens the page in WebViewActivity instead.
    shadowOf(a.getApplication()).checkActivities(true);
    click(a, online_service);
    opens(WebViewActivity.class, a);
  }

  @Test public void feedback() throws Exception {
    FeedBackActivity a = Robolectric.setupActivity(FeedBackActivity.class);
    click(a, tv_feedback_submit);
    toast("请输入反馈内容");
    ((EditText) a.findViewById(et_feedback_content)).setText("尺子不准");
    click(a, tv_feedback_submit);
    awaitToast("反馈成功");
    assertEquals(List.of("尺子不准"), server.feedbacks());
    assertTrue(a.isFinishing());
  }

  @Test public void plansAndChannels() {
    PayActivity a = Robolectric.setupActivity(PayActivity.class);
    RecyclerView rv = a.findViewById(recyclerView);
    // Four plans are listed, and before any choice the price shows 18.0 passed through
    // moneyFormat.
    assertEquals(4, rv.getChildCount());
    eq(OtherUtils.moneyFormat(18.0), a, pay_vip_money);
    // Clicking the third row (index 2) must leave VIP3 as the only selected plan.
    rv.getChildAt(2).findViewById(rl_pay_item).performClick();
    for (PayBean p : a.getList()) assertEquals(p.getId().equals("VIP3"), p.getSelect());
    CheckBox ali = a.findViewById(ck_ali_pay), wx = a.findViewById(ck_wechat_pay);
    // The two channel boxes act as a pair: checking one unchecks the other.
    wx.performClick();
    assertTrue(wx.isChecked() && !ali.isChecked());
    ali.performClick();
    assertTrue(ali.isChecked() && !wx.isChecked());
  }

  /** Buy, billing page, back. */
  static void buy(ActivityController<PayActivity> c) throws Exception {
    // Records the current page so the wait only ends on a newly loaded billing URL. The pause and
    // resume then play the return from the billing page, after which the activity checks the
    // order, as the following toasts show.
    ShadowWebView w = shadowOf((WebView) c.get().findViewById(web));
    String old = w.getLastLoadedUrl();
    click(c.get(), tv_btn_buy);
    await(() -> w.getLastLoadedUrl() != old && w.getLastLoadedUrl().contains("/pay?orderId="));
    c.pause().resume();
  }

  @Test public void buyAndStatusCheck() throws Exception {
    ActivityController<PayActivity> c = Robolectric.buildActivity(PayActivity.class).setup();
    PayActivity a = c.get();
    click(a, tv_btn_buy);
    // Buying is refused until the agreement is ticked; after that, a logged-out user is sent to
    // LoginActivity.
    toast("请先同意《会员服务协议》");
    click(a, payAgreement);
    click(a, tv_btn_buy);
    opens(LoginActivity.class, a);
    String id = loginThird("qqpay");
    click(a, ck_wechat_pay);
    buy(c);
    // No payment is recorded yet, so the check reports failure; after markPaid the next purchase
    // succeeds and closes the page.
    awaitToast("支付失败");
    server.markPaid(id);
    buy(c);
    awaitToast("支付成功");
    assertTrue(a.isFinishing());
    click(a, tv_btn_buy);
    toast("您已是VIP");
    id = loginPhone("13800000005");
    c = Robolectric.buildActivity(PayActivity.class).setup();
    click(c.get(), payAgreement);
    buy(c);
    // For a phone login this user is not marked paid, yet the check ends with the re-login hint
    // rather than 支付失败.
    awaitToast("若已支付成功，请重新登录以同步会员状态");
    // Once the user is gone on the server, ordering fails with the retry toast, and the loading
    // dialog must be closed again.
    call("passport.unregister", "id", id);
    click(c.get(), tv_btn_buy);
    awaitToast("请求失败，请重试");
    assertFalse(c.get().getLoadingDialog().isShowing());
  }

  @Test public void trial() throws Exception {
    String id = loginThird("qqtrial");
    PayActivity a = Robolectric.setupActivity(PayActivity.class);
    click(a, tryUse);
    toast("恭喜您，成功试用5分钟");
    // A trial closes the page and counts as VIP at once.
    assertTrue(a.isFinishing() && GetDataUtils.isVip());
    // A second trial from the same user is refused, even from a new activity.
    click(Robolectric.setupActivity(PayActivity.class), tryUse);
    toast("每个用户只能申请试用一次");
    // The trial time is stored per user id. Setting it one millisecond before now makes isVip
    // false, so the value is read as the moment the trial ends.
    sp().putLong("try_trial_time" + id, System.currentTimeMillis() - 1); // five minutes later
    assertFalse(GetDataUtils.isVip());
  }
}
