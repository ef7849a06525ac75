package com.elmemex.base.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static final ToastUtils INSTANCE = new ToastUtils();

    public static ToastUtils getInstance(Context context) {
        return INSTANCE;
    }

    public void showShortToast(String msg) {
        ToastUtil.show(msg, Toast.LENGTH_SHORT);
    }
}
