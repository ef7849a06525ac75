/*
 * Drives the screen where a user types a five-digit verification code sent to a phone number.
 * initView reads the number and the "flag" mode from the Intent. It asks the server for a code
 * through selectMode and starts a 30-second resend countdown. Timer ticks and HTTP callbacks never
 * touch views directly: they pass an int code to msg, and the handler runs showTip on the main
 * thread. Once all five boxes are filled, checkCode posts the code for checking. On "OK" it opens
 * EditUserPwdActivity with the number, mode and code and closes this screen.
 */
package com.sr.cejuyiczclds.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elmemex.base.baseclass.BaseActivity;
import com.elmemex.base.util.GsonUtils;
import com.elmemex.base.util.KeyBoardUtlis;
import com.elmemex.base.util.LogUtils;
import com.elmemex.base.util.SPUtil;
import com.elmemex.base.util.ToastUtil;
import com.sr.cejuyiczclds.R;
import com.sr.cejuyiczclds.bean.DataBean;
import com.sr.cejuyiczclds.utils.HttpUtils;
import com.sr.cejuyiczclds.widget.PasteEditText;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * Description: 输入验证码的界面
 */
public class EditUserCodeActivity extends BaseActivity implements View.OnClickListener {
    private PasteEditText editText1;
    private PasteEditText editText2;
    private PasteEditText editText3;
    private PasteEditText editText4;
    private PasteEditText editText5;
    /* 下一步验证码按钮、重新获取验证码按钮 */
    private TextView tvNext2;
    private TextView tvNext1;
    private TextView tvTime, tvTimeTip, tvRegetCode, tvPhoneNum;
    /**
     * Seconds still to show; starts at 30 and is set back to 30 when the countdown reaches zero.
     */
    private int downNum;//倒计时
    private TextWatcher watcher;
    /**
     * 1-based index of the box that should take the next digit; the watcher raises it and DEL
     * lowers it, and it reaches 6 once the fifth box is filled, a value reFocus ignores.
     */
    private int focusNum;
    private String phoneNum;//手机号
    private String workType;
    private String errMsg;
    /**
     * Request parameters shared by both code requests, "mobile" and "package", kept in key order
     * by the TreeMap.
     */
    Map<String, String> map;//公用数据
    Boolean codeFlag = false;

    //处理消息
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showTip(msg.what);
        }
    };
    private Timer timer = null; //倒计时专用
    private TimerTask mTimerTask = null;
    private boolean isPause = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_user_code;
    }

    @Override
    protected void initView() {
        initImmersionBar(R.color.white);

        downNum = 30;//记录倒计时

        editText1 = findViewById(R.id.et_num_1);
        editText2 = findViewById(R.id.et_num_2);
        editText3 = findViewById(R.id.et_num_3);
        editText4 = findViewById(R.id.et_num_4);
        editText5 = findViewById(R.id.et_num_5);
        tvNext1 = findViewById(R.id.tv_edit_next_1);
        tvNext2 = findViewById(R.id.tv_edit_next_2);
        tvPhoneNum = findViewById(R.id.tv_photo_num);
        tvTime = findViewById(R.id.tv_time);
        tvTimeTip = findViewById(R.id.tv_time_tip);
        tvRegetCode = findViewById(R.id.tv_reget_code);
        tvRegetCode.setOnClickListener(this);
        tvNext2.setOnClickListener(this);
        // The watcher must exist before it is attached below; one shared instance serves all five
        // boxes.
        setWatcher();//加载监听
        editText1.addTextChangedListener(watcher);
        editText2.addTextChangedListener(watcher);
        editText3.addTextChangedListener(watcher);
        editText4.addTextChangedListener(watcher);
        editText5.addTextChangedListener(watcher);
        //粘贴处理
        editText1.setOnPasteCallback(new PasteEditText.OnPasteCallback() {
            @Override
            public void onPaste() {
                //把剪贴板的内容依次填入五个输入框
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = cmb.getPrimaryClip();
                if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
                    return;
                }
                String clipData = clip.getItemAt(0).getText().toString();
                //不足五位时不处理
                if (clipData.length() < 5) {
                    return;
                }
                // Only the first five characters are used; pasting "123456" puts 1, 2, 3, 4 and 5
                // into the boxes and drops the 6.
                editText1.setText(clipData.substring(0, 1));
                editText2.setText(clipData.substring(1, 2));
                editText3.setText(clipData.substring(2, 3));
                editText4.setText(clipData.substring(3, 4));
                editText5.setText(clipData.substring(4, 5));
            }
        });
        focusNum = 1;
        map = new TreeMap<>();

        Intent intent = getIntent();
        phoneNum = intent.getStringExtra("phoneNum");
        workType = intent.getStringExtra("flag");
        tvPhoneNum.setText(phoneNum);
        map.put("mobile", phoneNum);
        map.put("package", getApplicationInfo().processName);
        // Requests the first code right away; countDown then schedules the first tick one second
        // later.
        selectMode();
        countDown();
        KeyBoardUtlis.autoShowKeyBoard(editText1);
    }

    private void selectMode() {
        //判断进入是什么模式
        switch (workType) {
            case "add":
                //判断模式，为添加用户模式
                getVerificationCodeForAddUser();
                break;
            case "reset":
                //判断模式，为修改账号密码模式
                getVerificationCodeByFindPwd();
                break;
            default:
                break;
        }
    }

    /**
     * EditText的监听器
     */
    private void setWatcher() {
        watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A box going to one character counts as a typed digit; the clearing done by
                // reFocus leaves length 0 and so does not advance focus again.
                if (s.length() == 1) {
                    //每输入一位，焦点跳到下一个输入框
                    focusNum++;
                    reFocus();
                }
                // Every change, including the clearing in reFocus, re-checks completeness so the
                // two next buttons follow the current input.
                if (focusNum < 7) {
                    isVerification();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        };
    }

    /**
     * 判断输入是否完整
     */
    private void isVerification() {
        String strVer = "" + editText1.getText() + editText2.getText()
                + editText3.getText() + editText4.getText() +
                editText5.getText();
        // With one character per box, a total of 5 means every box is filled; checkCode runs on
        // each change that leaves the total at 5.
        if (strVer.length() == 5) {
            //隐藏键盘
            KeyBoardUtlis.autoDismissKeyBoards(editText1, editText2, editText3, editText4, editText5);
            tvNext1.setVisibility(View.GONE);
            tvNext2.setVisibility(View.VISIBLE);
            checkCode();
        } else {
            tvNext1.setVisibility(View.VISIBLE);
            tvNext2.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        /**
         * 重写dispatchKeyEvent
         * 按下 DEL 删除键且 ACTION 不等于 UP 时，执行
         */
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() != KeyEvent.ACTION_UP) {
            if (focusNum > 1) {
                focusNum--;//更新焦点
                reFocus();//回退焦点并删除对应位置
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 回退焦点并删除对应位置
     */
    private void reFocus() {
        // Clears the box at focusNum and focuses it; values outside 1 to 5, such as 6 after the
        // last digit, change nothing.
        switch (focusNum) {
            case 1:
                editText1.setText("");
                editText1.requestFocus();
                break;
            case 2:
                editText2.setText("");
                editText2.requestFocus();
                break;
            case 3:
                editText3.setText("");
                editText3.requestFocus();
                break;
            case 4:
                editText4.setText("");
                editText4.requestFocus();
                break;
            case 5:
                editText5.setText("");
                editText5.requestFocus();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reget_code:
                tvTime.setVisibility(View.VISIBLE);
                tvTimeTip.setVisibility(View.VISIBLE);
                tvRegetCode.setVisibility(View.GONE);
                countDown();//开始倒计时
                //重新走一遍流程
                selectMode();
                break;
            case R.id.tv_edit_next_2:
                //进行验证码校验
                checkCode();
                break;
            default:
                break;
        }
    }

    private void countDown() {
        // A cancelled Timer cannot take new tasks, so showDownTime nulls it at zero and a fresh
        // one is made here, as on a resend click.
        if (timer == null) {
            timer = new Timer();
        }
        // Each call schedules one single tick a second ahead; showDownTime calls countDown again
        // to chain the next tick.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                msg(1);//倒计时
            }
        }, 1000);
    }

    /**
     * 获取验证码
     */
    private void getVerificationCodeForAddUser() {
        loadingDialog.setTitleText("正在获取验证码");
        loadingDialog.show();
        //获取注册验证码
        HttpUtils.getData(map, "passport.regcode", new HttpUtils.RequestCallback() {
            @Override
            public void onSuccess(String info) {
                Log.e("获取注册验证码", info);
                try {
                    DataBean data = GsonUtils.parseObject(info, DataBean.class);
                    // A reply that fails to parse or has a null msg throws and is reported as a
                    // request failure (4); any other msg than OK is a fetch failure (2).
                    if (data.getMsg().equals("OK")) {
                        msg(5);
                    } else {
                        msg(2);
                    }
                } catch (Exception e) {
                    msg(4);
                }
            }

            @Override
            public void onFailure(String msg, Exception e) {
                msg(4);
            }
        });
    }

    /**
     * 得到验证码，忘记密码模式
     */
    private void getVerificationCodeByFindPwd() {
        loadingDialog.setTitleText("请稍后...");

        //获得密码修改验证码
        HttpUtils.getData(map, "passport.regcode", new HttpUtils.RequestCallback() {
            @Override
            public void onSuccess(String info) {
                Log.e("修改密码", info);
                String flag = "";
                // A parse error is swallowed and leaves flag empty, which reports a fetch failure
                // (2); a parsed reply with a null msg makes flag null, so flag.equals throws and
                // reports a request failure (4).
                try {
                    DataBean data = GsonUtils.parseObject(info, DataBean.class);
                    flag = data.getMsg();
                } catch (Exception e) {
                }
                try {
                    if (flag.equals("OK")) {
                        msg(5);
                    } else {
                        msg(2);
                    }
                } catch (Exception e) {
                    msg(4);
                }
            }

            @Override
            public void onFailure(String msg, Exception e) {
                msg(4);
            }

        });
    }

    /**
     * 显示倒计时
     */
    private void showDownTime() {
        LogUtils.INSTANCE.e("倒计时：" + downNum);
        // Ticks show 30 down to 1, one per second; the tick after 1 finds downNum at 0, so the
        // resend link appears about 31 seconds after the first countDown.
        if (downNum == 0) {
            downNum = 30;
            timer.cancel();//停止定时
            timer = null;
            SPUtil.getInstance().putBoolean("iscode", false);
            tvTime.setVisibility(View.GONE);
            tvTime.setText("30");
            tvTimeTip.setVisibility(View.GONE);
            tvRegetCode.setVisibility(View.VISIBLE);
            tvRegetCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tvRegetCode.getPaint().setAntiAlias(true);//抗锯齿
        } else {
            // The next tick is scheduled before the text changes, keeping the chain going until
            // downNum reaches 0.
            countDown();
            tvTime.setText(downNum + "");
            downNum--;
        }
    }

    private void showTip(int check) {
        // Countdown ticks leave the loading dialog open while a request is pending.
        if (check != 1) loadingDialog.dismiss();
        // Codes sent through msg: 1 countdown tick, 2 code fetch refused, 3 wrong code, 4 request
        // or parse failure, 5 code sent, 6 shows errMsg.
        switch (check) {
            case 1:
                showDownTime();
                break;
            case 2:
                ToastUtil.showShortToast("验证码获取失败，请重试");
                break;
            case 3:
                ToastUtil.showShortToast("验证码错误，请重试");
                break;
            case 4:
                ToastUtil.showShortToast("请求失败,请重试");
                break;
            case 5:
                ToastUtil.showShortToast("验证码获取成功");
                break;
            case 6:
                ToastUtil.showShortToast(errMsg);
                break;
            default:
                break;
        }
    }

    private void checkCode() {
        String code = "" + editText1.getText() + editText2.getText()
                + editText3.getText() + editText4.getText() +
                editText5.getText();
        // Uses its own map with "mobile" and the typed code under "key"; the shared map's
        // "package" entry is not sent here.
        Map<String, String> map1 = new TreeMap<>();
        map1.put("mobile", phoneNum);
        map1.put("key", code);
        //校验验证码
        HttpUtils.getData(map1, "passport.checkcode", new HttpUtils.RequestCallback() {
            @Override
            public void onSuccess(String info) {
                Log.e("校验验证码", info);
                try {
                    DataBean data = GsonUtils.parseObject(info, DataBean.class);
                    // Any msg other than OK means a wrong code (3); a parse failure or a null msg
                    // is reported as a request failure (4).
                    if (!data.getMsg().equals("OK")) {
                        msg(3);
                        return;
                    }
                    // The number, mode and checked code go to the password screen as extras.
                    Intent intent = new Intent(getApplicationContext(), EditUserPwdActivity.class);
                    intent.putExtra("phoneNum", phoneNum);
                    intent.putExtra("flag", workType);
                    intent.putExtra("code", code);
                    startActivity(intent);
                    // finish removes this screen, so Back from the password screen does not return
                    // to code entry.
                    finish();
                } catch (Exception e) {
                    msg(4);
                }
            }

            @Override
            public void onFailure(String msg, Exception e) {
                msg(4);
            }

        });
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks, and dropping queued messages keeps showTip from touching views
        // after the activity is gone.
        if (timer != null) timer.cancel();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void msg(int what) {
        // Message.obtain takes a message from the shared pool instead of allocating one;
        // sendMessage may be called from any thread, and the message is handled on the handler's
        // thread.
        Message message = Message.obtain();
        message.what = what;
        handler.sendMessage(message);
    }

}
