/*
 * Holds the network endpoint strings for the SDK: two base URLs, a set of relative endpoint paths,
 * one absolute help-page URL, and a method that builds the customer-service URL. All fields are
 * public static and not final, so any code may reassign them at runtime.
 */
package com.branefen.utils;

import com.branefen.lib.GamePlatform;

public class Urls {
    /**
     * Both base URLs end in a slash and the relative paths below have no leading slash, so plain
     * concatenation gives a full URL.
     */
    public static String BASE_LOGIN_URL = "https://msdk.gameportal.example/sdk/";
    public static String WEB_BASE_LOGIN_URL = "https://usersdk.gameportal.example/user/"; // 用户界面调用的地址


    public static String getTime = "gettime"; // 获取时间戳
    public static String sdkLogin = "sdklogin";
    public static String getCode = "getcode";
    public static String guestLogin ="guestuser"; // 添加游客模式
    public static String createorder = "createorder"; // 创建订单
    public static String webpay = "webpay";
    public static String getswitch = "switch/getSwitch";
    public static String getsms = "help/getsms";
    public static String user_agree = "help/getagreeversion";
    public static String resetpwdPhone = "resetpwdPhone";
    public static String resetpwdEmail = "resetpwdEmail";
    /**
     * Holds the same path string as sdkLogin.
     */
    public static String userCenter = "sdklogin";
    public static String URL_GETUSERINFO = "platform/getplatformuserinfo";
    /**
     * Unlike the entries above, this is a complete URL rather than a path.
     */
    public static String InformationChildren ="https://static1.gameportal.example/web/msdk/sdk/help/getagreeversion/user_childPrivacy.html";

    /**
     * Builds the URL on every call: it picks the staging or production host from the platform's
     * debug flag, then appends the platform's app id as the appid query parameter.
     */
    public static String getForgetUrl() {
        return GamePlatform.getInstance().isDebug() ? "https://usersdk.staging.gameportal.example/service/customerService?appid=" + GamePlatform.getInstance().getAppId() :
                "https://usersdk.gameportal.example/service/customerService?appid=" + GamePlatform.getInstance().getAppId();

    }

}
