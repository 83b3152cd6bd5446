/*
 * Server endpoints kept as static strings, each built by appending a path to a base URL. The base
 * comes from the api.url system property, with a built-in default when it is not set.
 */
package com.mibelia.utils;

/**
 * 先把所有的URL放在此处吧
 */

public class HttpManager {
    public static String H5_MIXGUO_AGREEMENT = "http://h5.agreement-site.example/agreement/index.html";
    /**
     * Read once when the class loads. Every endpoint below is joined to it during static
     * initialisation, so assigning URL later does not change the endpoint strings.
     */
    public static String URL = System.getProperty("api.url", "http://api.app.kb.service.example");
    //获取验证码
    public static String POST_VERIFICATION = URL + "/user/login/captcha";
    //注册登录
    public static String POST_LOGIN_REGISTER = URL + "/user/login";
    public static String POST_SIGN_IN = URL + "/checkin/submit";
    public static String GET_TASK_LIST = URL + "/task/list";
    public static String GET_CHECKIN_COUNT = URL + "/checkin/count";
    //获取分享路径
    public static String GET_SHARE_URL = URL + "/cms/share/url";

    public static String POST_TASK_MAKE = URL + "/task/make";

    public static String POST_TASK_RECEIVE = URL + "/task/receive";

    public static String GET_USER_CENTER_INDEX = URL + "/user/center/index";

    public static String GET_USER_WALLET_INDEX = URL + "/user/wallet/index";

    public static String  GET_USER_DRAW_INDEX = URL + "/user/draw/index";

    public static String  POST_USER_DRAW_APPLY = URL + "/user/draw/apply";

    public static String  GET_USER_BANK_DETAIL = URL + "/user/bank/detail";

    public static String  POST_USER_BANK_SET = URL + "/user/bank/set";

    public static String  POST_TYPING_RECEIVE = URL + "/typing/receive";

    public static String  GET_CMS_APP_VERSION = URL + "/cms/app/version";
    //汉字引擎
    public static String  GET_ENGINE_HANZI = URL + "/engine/hanzi";

    public static String  GET_ENGINE_PINYIN = URL + "/engine/pinyin";

}
