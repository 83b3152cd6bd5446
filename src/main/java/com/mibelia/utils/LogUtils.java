/*
 * Thin wrappers over android.util.Log that drop every message when isDebug is false. The
 * one-argument forms use the fixed tag LogUtils, and the two-argument forms take the caller's tag.
 */
package com.mibelia.utils;

import android.util.Log;

/**
 * 我的Log工具类，可以控制所有日志的关闭或打开
 *
 */
public class LogUtils {
    /**
     * Throwing here also blocks creating an instance through reflection.
     */
    private LogUtils(){
        throw  new UnsupportedOperationException("cannot be instantiated");
    }
    private static final String TAG = "LogUtils";
    /**
     * Copied once from Constants.IS_SHOW_LOG when the class loads, so that constant switches
     * logging for the whole app.
     */
    private static boolean isDebug = Constants.IS_SHOW_LOG;//是否需要打印日志
    public static void i(String msg) {
        if (isDebug)
            Log.i(TAG, msg);
    }
    public static void d(String msg) {
        if (isDebug)
            Log.d(TAG, msg);
    }
    public static void e(String msg) {
        if (isDebug)
            Log.e(TAG, msg);
    }
    public static void v(String msg) {
        if (isDebug)
            Log.v(TAG, msg);
    }
    //下面是传入自定义tag的函数
    public static void i(String tag, String msg) {
        if (isDebug)
            Log.i(tag, msg);
    }
    public static void d(String tag, String msg) {
        if (isDebug)
            Log.d(tag, msg);
    }
    public static void e(String tag, String msg) {
        if (isDebug)
            Log.e(tag, msg);
    }
    public static void v(String tag, String msg) {
        if (isDebug)
            Log.v(tag, msg);
    }
}
