/*
 * App-wide values: SharedPreferences flag keys for one-time setup, the log switch and the status
 * bar colour. It also holds mutable statics such as SECRET_KEY, which MyApplication.onCreate fills
 * from the stored token.
 */
package com.mibelia.utils;

/**
 * 工具常量
 */
public class Constants {
    public static final boolean IS_SHOW_LOG = true;//控制日志的
    public static String COPY_SUCCESS_DB="isFist_copy_db";
    public static String COPY_SUCCESS_CORPUS="isFist_copy_corpus";
    public static int GOLDCOINS_COUNTS =0;

    public static String IS_FIRST_INSERT_COMMONLY_USED="isFist_insert_commonly_used";
    //当前的语言
    public static String LANGUAGE_TAG="";
    //加密秘钥
    public static String SECRET_KEY = "";
    //  状态栏颜色值
    public static final String STATUS_BAR_COLOR = "#251F43";
}
