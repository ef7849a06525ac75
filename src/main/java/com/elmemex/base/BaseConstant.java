package com.elmemex.base;

import android.app.Application;

/** Values set once at start by BaseApplication. */
public class BaseConstant {
    public static Application application;
    /** The CHANNEL meta-data of the manifest, e.g. "_huawei". */
    public static String channel = "";
}
