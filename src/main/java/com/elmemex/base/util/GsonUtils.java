package com.elmemex.base.util;

import android.text.TextUtils;

import com.google.gson.Gson;

public class GsonUtils {
    private static final Gson GSON = new Gson();

    /** Null for a null or empty json. */
    public static <T> T parseObject(String json, Class<T> cls) {
        return TextUtils.isEmpty(json) ? null : GSON.fromJson(json, cls);
    }

    /** A JSON array as a Java array, e.g. parseArray(json, CityBean[].class). */
    public static <T> T[] parseArray(String json, Class<T[]> cls) {
        return parseObject(json, cls);
    }

    public static String parseToJsonString(Object obj) {
        return GSON.toJson(obj);
    }
}
