/*
 * Collects a phone number as the first step of registration or password recovery, and formats it
 * as "xxx xxxx xxxx" while it is typed. initView binds the views, clears the "isrememberuser"
 * preference, installs the text watcher and reads the "flag" extra that showTip and goNext depend
 * on. Once the field holds 13 characters, the watcher swaps the buttons and calls goNext. goNext
 * validates the number through getPhoneNum and starts EditUserCodeActivity with the bare digits
 * and the flag. onResume closes this screen once EditUserPwdActivity has set "isrememberuser" back
 * to true.
 */
package com.sr.cejuyiczclds.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elmemex.base.baseclass.BaseActivity;
import com.elmemex.base.util.KeyBoardUtlis;
import com.elmemex.base.util.RegularUtils;
import com.elmemex.base.util.SPUtil;
import com.elmemex.base.util.ToastUtil;
import com.sr.cejuyiczclds.R;

/**
 * 输入手机号界面
 * 涉及功能 ： 用户注册、找回密码
 */
public class EditUserPhoneActivity extends BaseActivity {
    /**
     * tvNextBtn1 is the placeholder button shown while the number is incomplete and has no click
     * listener; tvNextBtn2 replaces it at 13 characters and triggers goNext.
     */
    private TextView tvNextBtn1;
    private TextView tvNextBtn2;

    private TextView tvEditTopTip;
    private EditText etPhoneNum;
    private String mPhoneNum;

    /**
     * Holds "add" or "reset" from the "flag" extra and is forwarded unchanged to the next screen.
     */
    private String workType;
    //文本监听器
    private TextWatcher textWatcher;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_user_phone;
    }

    @Override
    protected void initView() {
        initImmersionBar(R.color.white);

        etPhoneNum = findViewById(R.id.et_edit_phone);
        tvNextBtn1 = findViewById(R.id.tv_edit_btn_1);
        tvNextBtn2 = findViewById(R.id.tv_edit_btn_2);
        tvEditTopTip = findViewById(R.id.tv_edit_top_tip);

        tvNextBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });
        //清除记住用户的标志
        SPUtil.getInstance().putBoolean("isrememberuser", false);

        // The watcher must be built here before it is registered on the next line, otherwise a
        // null listener would be added.
        initTextWatch();
        etPhoneNum.addTextChangedListener(textWatcher);

        KeyBoardUtlis.autoShowKeyBoard(etPhoneNum);

        //获取工作类型
        workType = getIntent().getStringExtra("flag");

        showTip();
    }

    private void initTextWatch() {
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count == 1 means a single typed character, so deletions and pastes skip the
                // formatting. Typing the third digit turns "138" into "138 ", and the seventh
                // turns "138 1234" into "138 1234 ". The setText call fires this method again with
                // count equal to the whole length, so it does not recurse into this branch.
                if (count == 1) {
                    int length = s.toString().length();
                    if (length == 3 || length == 8) {
                        etPhoneNum.setText(s + " ");
                        // setText resets the cursor, so it is moved back to the end for typing to
                        // continue after the inserted space.
                        etPhoneNum.setSelection(etPhoneNum.getText().toString().length());
                    }
                    // 13 characters are 11 digits plus the two inserted spaces.
                    if (length == 13) {
                        tvNextBtn1.setVisibility(View.GONE);
                        tvNextBtn2.setVisibility(View.VISIBLE);
                    } else {
                        tvNextBtn1.setVisibility(View.VISIBLE);
                        tvNextBtn2.setVisibility(View.GONE);
                    }
                }
                // This runs on every change, including deletions and the nested call from setText,
                // so reaching 13 characters by any path submits automatically.
                isGoNext();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    private void isGoNext() {
        if (etPhoneNum.getText().toString().length() == 13) {
            goNext();
        }
    }


    private void showTip() {
        // A missing "flag" extra makes workType null, and switching on a null String throws
        // NullPointerException. Any other value keeps the layout's default texts.
        switch (workType) {
            case "add":
                tvEditTopTip.setText("欢迎注册测距仪");
                etPhoneNum.setHint("输入手机号");
                break;
            case "reset":
                tvEditTopTip.setText("找回密码");
                etPhoneNum.setHint("输入想找回的账号");
                break;
        }
    }

    private void goNext() {
        // mPhoneNum must be refreshed first because getPhoneNum reads this field rather than the
        // view.
        mPhoneNum = etPhoneNum.getText().toString();
        if (getPhoneNum().equals("")) {
            ToastUtil.showToast("手机号填写错误");
        } else {
            Intent intent = new Intent(this, EditUserCodeActivity.class);
            intent.putExtra("phoneNum", getPhoneNum());
            intent.putExtra("flag", workType);
            startActivity(intent);
        }
    }

    //获取手机号码并进行校验
    private String getPhoneNum() {
        // Spaces are stripped before validation, so "138 1234 5678" becomes "13812345678".
        String phone = mPhoneNum.replace(" ", "");
        // The number needs both the formatted length and a RegularUtils pass. On failure the field
        // is cleared, which fires the watcher again, and goNext shows the error toast.
        if (etPhoneNum.getText().length() == 13 && RegularUtils.validatePhoneNumber(phone)) {
            return mPhoneNum.replace(" ", "");
        } else {
            etPhoneNum.setText("");
            return "";
        }
    }

    /**
     * 检测到已记住用户时关闭此界面
     */
    @Override
    protected void onResume() {
        super.onResume();
        // EditUserPwdActivity sets this flag after a successful registration or reset, so coming
        // back here closes this screen as well.
        if (SPUtil.getInstance().getBoolean("isrememberuser", false)) {
            finish();
        }
    }

}
