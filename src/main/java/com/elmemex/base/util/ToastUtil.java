package com.elmemex.base.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.elmemex.base.BaseApplication;

/** Toasts that may be asked for from any thread: they are shown on the main thread. */
public class ToastUtil {
    public static void showToast(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void showShortToast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    static void show(final String msg, final int length) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(BaseApplication.application, msg, length).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(msg, length);
                }
            });
        }
    }
}
