// Stand-in for the QQ sign-in SDK (com.tencent.tauth.Tencent, not served by any registry).
// login() starts the sign-in screen for a result (request code 11101); the answer comes back in
// the result Intent: extra "response" (JSON with openid) or "error" (message); no data is a cancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;
    public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN).putExtra("appid", appId).putExtra("scope", scope);
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
            return 0;
        } catch (Exception e) {
            listener.onError(new UiError(-1, "QQ未安装", e.toString()));
            return -1;
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) return false;
        if (data == null || resultCode != Activity.RESULT_OK) {
            listener.onCancel();
        } else if (data.getStringExtra("error") != null) {
            listener.onError(new UiError(-1, data.getStringExtra("error"), null));
        } else {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra("response")));
            } catch (Exception e) {
                listener.onError(new UiError(-4, "返回数据错误", String.valueOf(e)));
            }
        }
        return true;
    }
}
