package com.sr.cejuyiczclds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elmemex.base.util.SPUtil;
import com.sr.cejuyiczclds.activity.EditUserCodeActivity;
import com.sr.cejuyiczclds.activity.HomeActivity;
import com.sr.cejuyiczclds.activity.LoginActivity;
import com.sr.cejuyiczclds.widget.PasteEditText;
import com.sr.cejuyiczclds.wxapi.WXEntryActivity;
import com.sr.stub.BackendServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    static final int[] BOX = {R.id.et_num_1, R.id.et_num_2, R.id.et_num_3, R.id.et_num_4, R.id.et_num_5};
    BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        System.setProperty("api.url", server.url());
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = "com.sr.cejuyiczclds"; // as on a device
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static SPUtil sp() {
        return SPUtil.getInstance();
    }

    static void waitFor(BooleanSupplier ok) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 6000; !ok.getAsBoolean(); ShadowLooper.idleMainLooper()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent i) throws Exception {
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    static String toastAfter(Runnable r) throws InterruptedException {
        int n = ShadowToast.shownToastCount();
        r.run();
        waitFor(() -> ShadowToast.shownToastCount() > n);
        return ShadowToast.getTextOfLatestToast();
    }

    static LoginActivity loginScreen(boolean agree) {
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        ((CheckBox) a.findViewById(R.id.isAgree)).setChecked(agree);
        return a;
    }

    static String login(String phone, String pwd) throws InterruptedException {
        LoginActivity a = loginScreen(true);
        ((EditText) a.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.et_login_pwd)).setText(pwd);
        return toastAfter(() -> a.findViewById(R.id.tv_login_btn_2).performClick());
    }

    /** 注册 or 找回密码 from the login screen: phone, the code the stand-in made, password. */
    String account(int button, String mobile, String pwd) throws Exception {
        LoginActivity login = loginScreen(true);
        login.findViewById(button).performClick();
        Activity phone = start(shadowOf(login).getNextStartedActivity());
        EditText et = phone.findViewById(R.id.et_edit_phone);
        for (char c : mobile.toCharArray()) et.append(String.valueOf(c));
        Activity code = start(shadowOf(phone).getNextStartedActivity());
        waitFor(() -> server.codeFor(mobile) != null);
        for (int i = 0; i < 5; i++) ((EditText) code.findViewById(BOX[i])).setText(server.codeFor(mobile).substring(i, i + 1));
        waitFor(() -> shadowOf(code).peekNextStartedActivity() != null);
        Activity pw = start(shadowOf(code).getNextStartedActivity());
        ((EditText) pw.findViewById(R.id.et_set_pwd)).setText(pwd);
        return toastAfter(() -> pw.findViewById(R.id.tv_edit_btn_2).performClick());
    }

    @Test
    public void registerThenLogin() throws Exception {
        assertEquals("注册成功", account(R.id.tv_login_add, "13800138000", "secret1"));
        assertTrue(server.hasUser("13800138000"));
        assertEquals("登录成功", login("13800138000", "secret1"));
        assertEquals("该手机号已注册", account(R.id.tv_login_add, "13800138000", "other12"));
    }

    @Test
    public void resetPassword() throws Exception {
        account(R.id.tv_login_add, "13900139000", "oldpass1");
        assertEquals("密码修改成功", account(R.id.tv_login_reset, "13900139000", "newpass1"));
        assertEquals("账号或密码错误", login("13900139000", "oldpass1"));
        assertFalse(sp().getBoolean("islogin", false));
        assertEquals("登录成功", login("13900139000", "newpass1"));
        assertTrue(sp().getBoolean("islogin", false));
        assertTrue(sp().getString("userbean", "").contains("\"id\""));
    }

    @Test
    public void loginChecksInputAndAgreement() throws Exception {
        assertEquals("请输入正确的账号或密码", login("1380013", "secret1"));
        assertEquals("请输入正确的账号或密码", login("13800138000", "123"));
        LoginActivity a = loginScreen(false);
        for (int id : new int[]{R.id.tv_login_add, R.id.tv_login_reset, R.id.iv_login_qq, R.id.iv_login_wx, R.id.tv_login_btn_2}) {
            assertEquals("请先勾选同意《用户服务协议》和《隐私政策》", toastAfter(() -> a.findViewById(id).performClick()));
        }
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void pastedCodeFillsBoxesAndIsChecked() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EditUserCodeActivity.class)
                .putExtra("phoneNum", "13700137000").putExtra("flag", "add");
        EditUserCodeActivity a = start(i);
        waitFor(() -> server.codeFor("13700137000") != null);
        String code = server.codeFor("13700137000");
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        PasteEditText first = a.findViewById(R.id.et_num_1);
        cm.setPrimaryClip(ClipData.newPlainText("", code.equals("11111") ? "22222" : "11111"));
        assertEquals("验证码错误，请重试", toastAfter(() -> first.onTextContextMenuItem(android.R.id.paste)));
        for (int k = 0; k < 5; k++) a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        cm.setPrimaryClip(ClipData.newPlainText("", code));
        first.onTextContextMenuItem(android.R.id.paste);
        assertEquals(code.substring(4), ((EditText) a.findViewById(R.id.et_num_5)).getText().toString());
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(code, shadowOf(a).getNextStartedActivity().getStringExtra("code"));
    }

    @Test
    public void qqLoginThroughTheAnswer() throws Exception {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = c.get();
        ((CheckBox) a.findViewById(R.id.isAgree)).setChecked(true);
        a.findViewById(R.id.iv_login_qq).performClick();
        Intent signIn = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(toastAfter(() -> shadowOf(a).receiveResult(signIn, Activity.RESULT_CANCELED, null)), "已取消QQ登录");
        a.findViewById(R.id.iv_login_qq).performClick();
        c.pause();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("response", "{\"openid\":\"QQ-OPENID-7\"}"));
        c.resume();
        waitFor(() -> sp().getBoolean("isloginbythird", false));
        assertEquals("QQ-OPENID-7", sp().getString("openid", ""));
        assertEquals("QQ", sp().getString("logintype", ""));
        waitFor(a::isFinishing); // LoginActivity's own 3 s check
        assertTrue(sp().getBoolean("islogin", false));
    }

    @Test
    public void weChatNotInstalledThenAnswerHandled() throws Exception {
        LoginActivity a = loginScreen(true);
        assertEquals("您的设备未安装微信客户端", toastAfter(() -> a.findViewById(R.id.iv_login_wx).performClick()));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "WX-CODE-1";
        Bundle b = new Bundle();
        resp.toBundle(b);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = a.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = b;
        MMessageActV2.send(a, args);
        Intent answer = shadowOf(a.getApplication()).getNextStartedActivity();
        WXEntryActivity wx = start(answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token"));
        assertTrue(wx.isFinishing());
        waitFor(() -> sp().getBoolean("isloginbythird", false));
        assertEquals("WX-CODE-1", sp().getString("openid", ""));
        assertEquals("WX", sp().getString("logintype", ""));
    }

    @Test
    public void homeRestoresLoginByMobileAndThirdParty() throws Exception {
        account(R.id.tv_login_add, "13600136000", "secret1");
        sp().putBoolean("islogin", true);
        sp().putString("userpwd", "secret1");
        Robolectric.buildActivity(HomeActivity.class).create();
        waitFor(() -> sp().getString("userbean", "").contains("\"mobile\":\"13600136000\""));
        sp().putString("userbean", "");
        sp().putBoolean("isloginbythird", true);
        sp().putString("openid", "QQ-OPENID-9");
        sp().putString("logintype", "QQ");
        Robolectric.buildActivity(HomeActivity.class).create();
        waitFor(() -> sp().getString("userbean", "").contains("\"id\""));
        assertFalse(sp().getString("userbean", "").contains("13600136000"));
    }
}
