package com.elmemex.base;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocationClient;
import com.elmemex.base.util.PackageUtils;

public class BaseApplication extends Application {
    public static BaseApplication application;
    /** Runs posts on the main thread. */
    public static Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        handler = new Handler(Looper.getMainLooper());
        BaseConstant.application = this;
        BaseConstant.channel = PackageUtils.getAppMetaData(this, "CHANNEL");
        // AMap refuses to make a location client before these two calls.
        AMapLocationClient.updatePrivacyShow(this, true, true);
        AMapLocationClient.updatePrivacyAgree(this, true);
    }
}
