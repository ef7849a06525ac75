/*
 * Robolectric tests of registration, password reset, password login, code pasting, QQ and WeChat
 * login and login restore. Each test runs its own BackendServer, whose address is passed in the
 * api.url system property. account drives a full register or reset flow: it starts each next
 * screen from the intent the previous one started, reads the code the server generated and fills
 * the five boxes in BOX. Results are checked through the toast each action shows, the flags and
 * strings saved in SPUtil, and whether screens finish.
 */
package com.sr.cejuyiczclds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.*;

import com.elmemex.base.util.SPUtil;
import com.sr.cejuyiczclds.activity.*;
import com.sr.stub.BackendServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    static final int[] BOX = {R.id.et_num_1, R.id.et_num_2, R.id.et_num_3, R.id.et_num_4, R.id.et_num_5};
    BackendServer server;
    Activity pw; // the last password screen

    @Before
    public void setUp() {
        server = BackendServer.start();
        System.setProperty("api.url", server.url());
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = "com.sr.cejuyiczclds"; // as on a device
    }

    @After
    public void tearDown() { server.stop(); }

    static SPUtil sp() { return SPUtil.getInstance(); }

    static void waitFor(BooleanSupplier ok) throws Exception {
        // Sets a 6 s deadline; the main looper is idled after each 50 ms sleep so posted callbacks
        // and replies get handled.
        for (long end = System.currentTimeMillis() + 6000; !ok.getAsBoolean(); ShadowLooper.idleMainLooper()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    static <T extends Activity> T start(Intent i) throws Exception {
        // Builds the activity class named in the intent and passes the intent itself, so its
        // extras arrive; the casts are unchecked.
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    static String toastAfter(Runnable r) throws Exception {
        // Counting toasts first means a new toast with the same text as an older one still ends
        // the wait.
        int n = ShadowToast.shownToastCount();
        r.run();
        waitFor(() -> ShadowToast.shownToastCount() > n);
        return ShadowToast.getTextOfLatestToast();
    }

    static EditText text(Activity a, int id) { return a.findViewById(id); }

    static LoginActivity loginScreen(boolean agree) {
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        ((CheckBox) a.findViewById(R.id.isAgree)).setChecked(agree);
        return a;
    }

    static String login(String phone, String pwd) throws Exception {
        LoginActivity a = loginScreen(true);
        text(a, R.id.et_login_phone).setText(phone);
        text(a, R.id.et_login_pwd).setText(pwd);
        return toastAfter(() -> a.findViewById(R.id.tv_login_btn_2).performClick());
    }

    // 注册 or 找回密码: phone, the code the stand-in made, password
    String account(int button, String mobile, String pwd) throws Exception {
        LoginActivity login = loginScreen(true);
        login.findViewById(button).performClick();
        Activity phone = start(shadowOf(login).getNextStartedActivity());
        // Digits are typed one at a time and no button is pressed, because typing alone makes the
        // phone screen start the code screen.
        for (char c : mobile.toCharArray()) text(phone, R.id.et_edit_phone).append("" + c);
        Activity code = start(shadowOf(phone).getNextStartedActivity());
        waitFor(() -> server.codeFor(mobile) != null);
        // Puts one digit in each box; the next wait shows that filling them makes the code screen
        // start the password screen.
        for (int i = 0; i < 5; i++) text(code, BOX[i]).setText(server.codeFor(mobile).substring(i, i + 1));
        waitFor(() -> shadowOf(code).peekNextStartedActivity() != null);
        // Kept in a field so a test can check afterwards whether this screen finished.
        pw = start(shadowOf(code).getNextStartedActivity());
        text(pw, R.id.et_set_pwd).setText(pwd);
        return toastAfter(() -> pw.findViewById(R.id.tv_edit_btn_2).performClick());
    }

    @Test
    public void registerThenLogin() throws Exception {
        assertEquals("注册成功", account(R.id.tv_login_add, "13800138000", "secret1"));
        // Registering the same number again is refused.
        assertEquals("该手机号已注册", account(R.id.tv_login_add, "13800138000", "other12"));
        assertFalse(pw.isFinishing()); // refused: nothing remembered, the screen stays for a retry
        assertFalse(sp().getBoolean("isrememberuser"));
        assertEquals("登录成功", login("13800138000", "secret1"));
    }

    @Test
    public void resetPassword() throws Exception {
        account(R.id.tv_login_add, "13900139000", "oldpass1");
        assertEquals("密码修改成功", account(R.id.tv_login_reset, "13900139000", "newpass1"));
        // After the reset the old password fails, and the next line shows the failed login leaves
        // islogin false.
        assertEquals("账号或密码错误", login("13900139000", "oldpass1"));
        assertFalse(sp().getBoolean("islogin"));
        assertEquals("登录成功", login("13900139000", "newpass1"));
        assertTrue(sp().getBoolean("islogin"));
        // userbean holds the logged-in user as JSON.
        assertTrue(sp().getString("userbean").contains("\"id\""));
    }

    @Test
    public void loginRules() throws Exception {
        // A 7-digit number, and on the next line a 3-character password, get the same refusal
        // toast.
        assertEquals("请输入正确的账号或密码", login("1380013", "secret1"));
        assertEquals("请输入正确的账号或密码", login("13800138000", "123"));
        LoginActivity a = loginScreen(false);
        // With the agreement unchecked, each of these five buttons shows the reminder toast, and
        // the check after the loop shows none started a screen.
        for (int id : new int[]{R.id.tv_login_add, R.id.tv_login_reset, R.id.iv_login_qq, R.id.iv_login_wx, R.id.tv_login_btn_2})
            assertEquals("请先勾选同意《用户服务协议》和《隐私政策》", toastAfter(() -> a.findViewById(id).performClick()));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void pasteCode() throws Exception {
        EditUserCodeActivity a = start(new Intent(RuntimeEnvironment.getApplication(), EditUserCodeActivity.class)
                .putExtra("phoneNum", "13700137000").putExtra("flag", "add"));
        waitFor(() -> "验证码获取成功".equals(ShadowToast.getTextOfLatestToast())); // its reply is in
        String code = server.codeFor("13700137000");
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        EditText first = text(a, R.id.et_num_1);
        // Picks a five-digit string that is sure to differ from the real code.
        cm.setPrimaryClip(ClipData.newPlainText("", code.equals("11111") ? "22222" : "11111"));
        // Paste goes through onTextContextMenuItem with the paste id, the path a user's paste
        // takes; the boxes then hold a wrong code.
        assertEquals("验证码错误，请重试", toastAfter(() -> first.onTextContextMenuItem(android.R.id.paste)));
        // Five delete keys clear the pasted digits before the real code is tried.
        for (int k = 0; k < 5; k++) a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        cm.setPrimaryClip(ClipData.newPlainText("", code));
        first.onTextContextMenuItem(android.R.id.paste);
        // The last digit lands in the fifth box, so the paste spread the code across all five
        // boxes.
        assertEquals(code.substring(4), text(a, R.id.et_num_5).getText().toString());
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(code, shadowOf(a).getNextStartedActivity().getStringExtra("code"));
    }

    @Test
    public void qqLogin() throws Exception {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = c.get();
        ((CheckBox) a.findViewById(R.id.isAgree)).setChecked(true);
        a.findViewById(R.id.iv_login_qq).performClick();
        Intent in = shadowOf(a).getNextStartedActivityForResult().intent;
        // A result code of 0 is RESULT_CANCELED.
        assertEquals("已取消QQ登录", toastAfter(() -> shadowOf(a).receiveResult(in, 0, null)));
        a.findViewById(R.id.iv_login_qq).performClick();
        // Pausing before the result and resuming after is the order an activity sees when it
        // returns from another app.
        c.pause();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("response", "{\"openid\":\"QQ-OPENID-7\"}"));
        c.resume();
        waitFor(() -> sp().getBoolean("isloginbythird"));
        assertEquals("QQ-OPENID-7", sp().getString("openid"));
        assertEquals("QQ", sp().getString("logintype"));
        waitFor(a::isFinishing); // its 3 s timer
        assertTrue(sp().getBoolean("islogin"));
    }

    @Test
    public void weChatLogin() throws Exception {
        LoginActivity a = loginScreen(true);
        // No WeChat app is installed under Robolectric, so the button only shows a toast.
        assertEquals("您的设备未安装微信客户端", toastAfter(() -> a.findViewById(R.id.iv_login_wx).performClick()));
        SendAuth.Resp resp = new SendAuth.Resp(); // WeChat's answer via the SDK's channel
        resp.code = "WX-CODE-1";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = a.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        // The response is serialized into the bundle that the SDK's channel carries.
        resp.toBundle(args.bundle);
        MMessageActV2.send(a, args);
        // The SDK's token extra is added before the started activity is built; the activity
        // handles the answer and finishes at once, as WXEntryActivity.onResp does.
        assertTrue(start(shadowOf(a.getApplication()).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token")).isFinishing());
        waitFor(() -> sp().getBoolean("isloginbythird"));
        assertEquals("WX-CODE-1", sp().getString("openid"));
        assertEquals("WX", sp().getString("logintype"));
    }

    @Test
    public void homeRestoresLogin() throws Exception {
        account(R.id.tv_login_add, "13600136000", "secret1");
        login("13600136000", "secret1");
        assertFalse(sp().getString("userpwd").contains("secret1")); // no plain password kept
        sp().putBoolean("islogin", false);
        assertEquals("登录成功", toastAfter(() -> loginScreen(true))); // remembered
        sp().putString("userbean", "");
        // With userbean emptied, creating the home screen fetches the user again for the
        // remembered phone login.
        Robolectric.buildActivity(HomeActivity.class).create();
        waitFor(() -> ("" + sp().getString("userbean")).contains("\"mobile\":\"13600136000\""));
        sp().putString("userbean", "");
        // With the third-party flag set, the restore uses the saved openid and logintype instead.
        sp().putBoolean("isloginbythird", true);
        sp().putString("openid", "QQ-OPENID-9");
        sp().putString("logintype", "QQ");
        Robolectric.buildActivity(HomeActivity.class).create();
        waitFor(() -> sp().getString("userbean").contains("\"mobile\":\"\"")); // a third-party user
    }
}
