/*
 * Checked exception carrying a numeric login error code, which getErrorMessage turns into a
 * user-facing message.
 */
package com.tormevex.user;

public class LoginException extends Exception {

    private static final long serialVersionUID = -4368396151762944135L;

    public static final int CODE_UNKNOWN = -1;

    public static final int SUCCESS = 0;

    public static final int CODE_USER_NOT_EXIST = 420;

    public static final int CODE_PASSWORD_ERROR = 460;

    public static final int CODE_ACCOUNT_LOCKED = 422;

    public static final int CODE_MULTIPLE_TIMES_ERROR = 412;

    public static final int CODE_SERVER_ERROR_1 = 500;

    public static final int CODE_SERVER_ERROR_2 = 503;

    private int loginErrorCode;

    public LoginException(int code) {
        setLoginErrorCode(code);
    }

    public int getLoginErrorCode() {
        return loginErrorCode;
    }

    public void setLoginErrorCode(int loginErrorCode) {
        this.loginErrorCode = loginErrorCode;
    }

    /**
     * Codes 420, 460, 422 and 412 each get their own message while 500 and 503 share one;
     * CODE_UNKNOWN, SUCCESS and any unlisted code return the empty string.
     */
    public String getErrorMessage() {
        String errorMsg = "";
        switch (loginErrorCode) {
            case CODE_UNKNOWN:
                break;
            case CODE_USER_NOT_EXIST:
                errorMsg = "用户名不存在";
                break;
            case CODE_PASSWORD_ERROR:
                errorMsg = "账号或密码错误";
                break;
            case CODE_ACCOUNT_LOCKED:
                errorMsg = "账户被锁定";
                break;
            case CODE_MULTIPLE_TIMES_ERROR:
                errorMsg = "登录错误超过6次，请稍后";
                break;
            case CODE_SERVER_ERROR_1:
            case CODE_SERVER_ERROR_2:
                errorMsg = "服务器错误";
                break;
        }
        return errorMsg;
    }
}
