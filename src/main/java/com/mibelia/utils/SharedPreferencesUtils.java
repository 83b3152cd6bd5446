/*
 * Thin aliases for SPUtils.get and put, so both classes read and write the same keys under the
 * same type rules.
 */
package com.mibelia.utils;

import android.content.Context;

/**
 * 与SPUtils读写同一个存储文件
 */
public class SharedPreferencesUtils {

    public static Object getParam(Context context, String key, Object defaultObject) {
        return SPUtils.get(context, key, defaultObject);
    }

    public static void setParam(Context context, String key, Object object) {
        SPUtils.put(context, key, object);
    }
}
