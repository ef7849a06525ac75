/*
 * Final step of registration or password reset: it takes a new password for the phone number and
 * verification code passed in by intent and sends it to the server. initView reads the extras
 * before showTip, because the texts and the click dispatch depend on workType. The watcher enables
 * the active button at six characters. A click on tv_edit_btn_2 goes to addUser or reSetPwd, each
 * of which checks the password, shows the loading dialog and sends a parameter map through
 * HttpUtils. Each outcome goes through msg, whose handler dismisses the dialog and shows a toast.
 * On success the login preferences are updated and the screen finishes.
 */
package com.sr.cejuyiczclds.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elmemex.base.BaseApplication;
import com.elmemex.base.baseclass.BaseActivity;
import com.elmemex.base.util.GsonUtils;
import com.elmemex.base.util.KeyBoardUtlis;
import com.elmemex.base.util.MD5Utlis;
import com.elmemex.base.util.PackageUtils;
import com.elmemex.base.util.RegularUtils;
import com.elmemex.base.util.SPUtil;
import com.elmemex.base.util.ToastUtil;
import com.sr.cejuyiczclds.R;
import com.sr.cejuyiczclds.bean.DataBean;
import com.sr.cejuyiczclds.utils.HttpUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 设置密码
 * 涉及功能：用户注册、找回密码
 */
public class EditUserPwdActivity extends BaseActivity implements View.OnClickListener {
    //页面工作类型的标志  添加用户  重置密码
    public static final String FLAG = "flag";
    /**
     * These are the values of the "flag" extra, the same strings EditUserPhoneActivity forwards.
     */
    public static final String FLAG_ADD = "add";
    public static final String FLAG_RESET = "reset";

    private String workType;
    private String phoneNum;
    /**
     * This is the verification code from the "code" extra; both requests send it alongside the
     * mobile number.
     */
    private String code;
    /**
     * The callbacks set this before posting msg(2), and the handler reads it to show the server's
     * message.
     */
    private String errMsg;

    private TextView tvTip;
    private TextView tvNext1;   //按钮1
    private TextView tvNext2;   //按钮2
    private EditText etPwd;     //密码输入框

    //密码输入框的文本监听器
    private TextWatcher watcher;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_user_pwd;
    }

    @Override
    protected void initView() {
        initImmersionBar(R.color.white);
        etPwd = findViewById(R.id.et_set_pwd);
        tvNext1 = findViewById(R.id.tv_edit_btn_1);
        tvNext2 = findViewById(R.id.tv_edit_btn_2);
        tvTip = findViewById(R.id.tv_edit_top_tip);

        KeyBoardUtlis.autoShowKeyBoard(etPwd);

        // This must run before showTip and before any click, since both switch on workType and a
        // null value would throw.
        getIntentData();
        showTip();
        initWatch();

        tvNext2.setOnClickListener(this);
        etPwd.addTextChangedListener(watcher);
    }

    private void initWatch() {
        watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Six characters only reveal the active button; the real format check is
                // RegularUtils.isPassword at click time.
                if (s.length() >= 6) {
                    tvNext1.setVisibility(View.GONE);
                    tvNext2.setVisibility(View.VISIBLE);
                } else {
                    tvNext1.setVisibility(View.VISIBLE);
                    tvNext2.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }


    // 显示提示
    private void showTip() {
        switch (workType) {
            case FLAG_ADD:
                tvTip.setText("设置密码");
                tvNext1.setText("注册");
                tvNext2.setText("注册");
                break;
            case FLAG_RESET:
                tvTip.setText("设置新密码");
                tvNext1.setText("确定修改");
                tvNext2.setText("确定修改");
                break;
        }
    }

    //接收用户数据
    private void getIntentData() {
        Intent intent = getIntent();
        phoneNum = intent.getStringExtra("phoneNum");
        workType = intent.getStringExtra(FLAG);
        code = intent.getStringExtra("code");

    }

    @Override
    public void onClick(View view) {
        // Only tv_edit_btn_2 is registered with this listener; tvNext1 has none and does nothing
        // when tapped.
        switch (view.getId()) {
            case R.id.tv_edit_btn_2:
                KeyBoardUtlis.autoDismissKeyBoard(etPwd);
                // An unrecognised workType only hides the keyboard and sends nothing.
                switch (workType) {
                    case FLAG_ADD:
                        addUser();
                        break;
                    case FLAG_RESET:
                        reSetPwd();
                        break;
                }
                break;
        }
    }

    //重置密码
    private void reSetPwd() {
        if (!RegularUtils.isPassword(etPwd.getText().toString())) {
            ToastUtil.showToast("密码格式错误");
        } else {  //调接口重置密码
            // A TreeMap keeps the parameters ordered by key (code, mobile, password) when
            // HttpUtils receives them.
            Map<String, String> map = new TreeMap<>();
            map.put("mobile", phoneNum);
            map.put("code", code);
            // The reset request sends the MD5Utlis.md5 digest of the typed password.
            map.put("password", MD5Utlis.md5(etPwd.getText().toString()));
            loadingDialog.setTitleText("修改密码中...");
            loadingDialog.show();
            HttpUtils.getData(map, "passport.setPassByFind", new HttpUtils.RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // "OK" in DataBean's msg means success, and any other text is shown to the
                        // user. An unparseable response or a null msg throws into the catch, which
                        // reports msg(4).
                        String str = GsonUtils.parseObject(response, DataBean.class).getMsg();
                        Log.e("重置密码", response + "          str=" + str);
                        if (str.equals("OK")) {
                            // msg only posts to the handler, so the toast and dialog dismissal
                            // still run after finish() below.
                            msg(3);
                            // 存储数据
                            SPUtil.getInstance().putString("username", phoneNum);
                            // The saved password and the remember-password option are cleared, and
                            // "isrememberuser" is set to true so EditUserPhoneActivity finishes
                            // itself in onResume.
                            SPUtil.getInstance().putString("userpwd", "");
                            SPUtil.getInstance().putBoolean("isrememberpwd", false);
                            SPUtil.getInstance().putBoolean("isrememberuser", true);
                            finish();
                        } else {
                            errMsg = str;
                            msg(2);
                        }
                    } catch (Exception e) {
                        msg(4);
                    }

                }

                @Override
                public void onFailure(String response, Exception body) {
                    msg(4);
                }
            });
        }
    }

    //添加用户
    private void addUser() {
        if (!RegularUtils.isPassword(etPwd.getText().toString())) {
            ToastUtil.showToast("密码格式错误");
        } else {  //调接口添加用户
            Map<String, String> map = new TreeMap<>();
            map.put("mobile", phoneNum);
            map.put("code", code);
            // The package parameter is the process name, and platform comes from the "CHANNEL"
            // manifest meta-data.
            map.put("package", getApplicationInfo().processName);
            map.put("password", etPwd.getText().toString());
            map.put("platform", PackageUtils.getAppMetaData(BaseApplication.application, "CHANNEL"));
            loadingDialog.setTitleText("注册账号中...");
            loadingDialog.show();
            HttpUtils.getData(map, "passport.registerByMobile", new HttpUtils.RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    Log.e("注册事件", response);
                    try {
                        String str = GsonUtils.parseObject(response, DataBean.class).getMsg();
                        if (str.equals("OK")) {
                            // finish() does not end this method, so on success control falls
                            // through to the preference writes after the if.
                            msg(1);
                            //注册成功  删掉缓存中的密码
                            SPUtil.getInstance().putBoolean("isrememberpwd", false);
                            finish();
                        } else {
                            Log.e("注册事件错误信息", str);

                            errMsg = str;
                            msg(2);
                            // This return keeps a rejected registration from writing the
                            // preferences below.
                            return;
                        }
                        // 存储数据
                        SPUtil.getInstance().putString("username", phoneNum);
                        // These writes run only on "OK", after finish(). They save the new number
                        // as username, clear the stored password and flag "isrememberuser" so the
                        // phone-entry screen closes on resume.
                        SPUtil.getInstance().putString("userpwd", "");
                        SPUtil.getInstance().putBoolean("isrememberuser", true);

                    } catch (Exception e) {
                        msg(4);
                    }
                }

                @Override
                public void onFailure(String response, Exception body) {
                    msg(4);
                }
            });
        }
    }

    //统一处理请求结果的提示
    private Handler handler = new Handler() {
        // Codes: 1 registered, 2 server message in errMsg, 3 password changed, 4 request or parse
        // failure. The dialog is dismissed for every code, including unknown ones.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadingDialog.dismiss();
            if (msg.what == 1) {
                ToastUtil.showShortToast("注册成功");
            } else if (msg.what == 2) {
                ToastUtil.showShortToast(errMsg);
            } else if (msg.what == 3) {
                ToastUtil.showShortToast("密码修改成功");
            } else if (msg.what == 4) {
                ToastUtil.showToast("请求失败");
            }
        }
    };

    // 发送信息
    private void msg(int what) {
        // Message.obtain takes a pooled Message. Sending it through the handler moves the dialog
        // and toast work onto the handler's looper thread, whichever thread HttpUtils calls back
        // on.
        Message msg = Message.obtain();
        msg.what = what;
        handler.sendMessage(msg);
    }

}
