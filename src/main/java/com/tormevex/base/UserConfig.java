/*
 * Static settings read across the app: the product name and version code that go into every
 * request and the update query, the share keys, and the logged-in user. setLoginUser records the
 * user, and SuperDataMan sends loginOpenId only when it is set.
 */
package com.tormevex.base;

/**
 * The app's identity, the keys of the share SDKs, and who is logged in.
 */
public class UserConfig {
    public static String product = "xnodu";
    public static int verCode = 1;
    public static String APP_NAME = "英语四六级";
    public static String COMPANY_NAME = "tormevex";
    public static String APP_LOGO_TEXT = APP_NAME;
    public static int APP_LOGO_RES = 0;
    public static String FEED_TIP_TAIL = "";
    /**
     * Built once when the class loads, so later changes to product or verCode do not reach this
     * string.
     */
    public static String APP_UPDATE_HANDLER = "QueryAppUpdateHandler&product=" + product + "&verCode=" + verCode;
    public static String WX_APP_ID = "YOUR_WX_APP_ID";
    public static String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static String QQ_SCOPE = "get_user_info";
    public static boolean TATA_SUPPORT_TATA_SHARE = false;

    public static String loginOpenId;
    public static String loginType;
    public static String loginNickName;

    /**
     * Sets all three login fields together; passing nulls logs the user out of every request.
     */
    public static void setLoginUser(String openId, String type, String nickName) {
        loginOpenId = openId;
        loginType = type;
        loginNickName = nickName;
    }
}
