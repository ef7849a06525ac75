package com.elmemex.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elmemex.base.BaseApplication;

/** The app's stored settings; every write is committed at once. */
public class SPUtil {
    private static final SPUtil INSTANCE = new SPUtil();

    public static SPUtil getInstance() {
        return INSTANCE;
    }

    private SharedPreferences sp() {
        return BaseApplication.application.getSharedPreferences("base_sp", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    /** Null when the key was never stored. */
    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public long getLong(String key) {
        return sp().getLong(key, 0L);
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }

    public void putString(String key, String value) {
        sp().edit().putString(key, value).commit();
    }

    public void putLong(String key, long value) {
        sp().edit().putLong(key, value).commit();
    }
}
