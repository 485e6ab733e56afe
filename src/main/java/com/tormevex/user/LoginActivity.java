/*
 * Login screen offering phone-and-password sign-in plus third-party sign-in through the WeChat, QQ
 * and Weibo SDKs, each path ending by handing credentials or profile data to UserDataMan. Success
 * is detected by polling: a timer posts a "refresh" String event every second, and the EventBus
 * callback checks whether UserDataMan now holds a user, then runs the server login once and closes
 * the screen. The Weibo SSO handler is built at the end of onCreate, and onActivityResult forwards
 * SDK results back to both the QQ and the Weibo listeners.
 */
package com.tormevex.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tormevex.base.ETActivity;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.greenrobot.event.EventBus;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoginActivity extends ETActivity {

    public static final String TAG = "thirdlogin";
    private View sendBtn;
    private Tencent mTencent;
    private UserInfo mInfo;
    private SsoHandler mSsoHandler;
    private AuthInfo mAuthInfo;
    private BaseUiListener uiListener;
    private EditText passwdText;
    private EditText mobileText;
    private InputMethodManager imm;
    private IWXAPI api;
    private Timer timer;

    /**
     * Guards check() so the server login runs at most once; it is cleared the first time a user is
     * found and never set back.
     */
    private boolean isCheck = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ruser_login);

        // This QQ client starts the login in doQQSSOLogin and later holds the token and open id
        // set in initOpenidAndToken.
        mTencent = Tencent.createInstance(UserConfig.QQ_APP_ID, getApplicationContext());
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        api = WXAPIFactory.createWXAPI(this, UserConfig.WX_APP_ID, false);
        // The WeChat API is registered with the app id before any button click can use it in
        // LoginUtils.weixinLogin.
        api.registerApp(UserConfig.WX_APP_ID);
        View weixinBtn = findViewById(R.id.weixinBtn);
        weixinBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginUtils.weixinLogin(api);
            }
        });

        View qqBtn = findViewById(R.id.qqBtn);
        qqBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // QQ login is only attempted when the QQ client package is installed; otherwise a
                // toast asks the user to install it.
                if (PackageUtil.isInstalled(LoginActivity.this, "com.tencent.mobileqq")) {
                    doQQSSOLogin();
                } else {
                    ToastUtils.show("请安装qq再登陆");
                }
            }
        });

        View weiboBtn = findViewById(R.id.weiboBtn);
        weiboBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Weibo login requires an installed Weibo client whose major version is 3 or
                // above, as decided by isSinaSDKSupportSSO.
                if (isSinaSDKSupportSSO()) doWeiboSSOLogin();
                else ToastUtils.show("请安装新浪微博客户端以后，再使用新浪微博登录");
            }
        });

        View regBtn = findViewById(R.id.regBtn);
        regBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserForwardHelper.toRegisterActivity(LoginActivity.this, "注册");
            }
        });

        View forgetBtn = findViewById(R.id.forgetBtn);
        forgetBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserForwardHelper.toUpdatePwdActivity(LoginActivity.this, "修改密码");
            }
        });

        passwdText = (EditText) findViewById(R.id.passwdText);
        mobileText = (EditText) findViewById(R.id.mobileText);
        sendBtn = findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        View defaultBtn = findViewById(R.id.defaultBtn);
        defaultBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDataMan.getUserDataMan().defaultToUser();
            }
        });

        // Shared QQ callback: a non-empty JSON result from login carries the token, expiry and
        // open id, which initOpenidAndToken stores before fetching the profile; errors and cancels
        // are only logged.
        uiListener = new BaseUiListener() {
            @Override
            protected void doComplete(JSONObject values) {
                initOpenidAndToken(values);
            }

            @Override
            public void onError(UiError uiError) {
                Log.i(TAG, "#onError " + uiError.errorMessage);
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "#onCancel 取消");
            }
        };

        // Registration comes before the timer starts because the first "refresh" post has zero
        // delay and would otherwise reach no subscriber.
        EventBus.getDefault().register(this);
        timer = new Timer();// 实例化Timer类
        // Runs on the timer thread once per second; EventBus delivers each post to
        // onEventMainThread on the main thread, where check() looks for a logged-in user.
        timer.schedule(new TimerTask() {
            public void run() {
                EventBus.getDefault().post("refresh");
            }
        }, 0, 1000);

        // Builds the Weibo AuthInfo and SsoHandler; until this runs, doWeiboSSOLogin does nothing
        // because mSsoHandler is null.
        initLoginInfo();
    }

    private void login() {
        // Both fields are trimmed, so input made only of spaces counts as empty and is rejected
        // below.
        String mobile = mobileText.getText().toString().trim();
        String passwd = passwdText.getText().toString().trim();
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(passwd)) {
            ToastUtils.show("用户名和 密码不能为空!");
            return;
        }
        imm.hideSoftInputFromWindow(passwdText.getWindowToken(), 0);
        UserDataMan.getUserDataMan().loginToTata(mobile, passwd, new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("登录失败");
            }

            @Override
            public void onComplete(Object input, Object datas) {
                String rs = (String) datas;
                // Success is the reply string "ok" in any letter case; any other string is shown
                // to the user as the error text, and the cast assumes loginToTata delivers a
                // String.
                if ("ok".equalsIgnoreCase(rs)) {
                    ToastUtils.show("登录成功");
                } else {
                    ToastUtils.show(rs);
                }
            }
        });
    }

    // //////////////////////////////////新浪微博登陆//////////////////////////////////////
    /**
     * 执行 SSO 登录。
     */
    private void doWeiboSSOLogin() {
        if (mSsoHandler != null) mSsoHandler.authorize(new AuthListener());
    }

    private Boolean isSinaSDKSupportSSO() {
        // Reads the installed Weibo version name: "5.3.0" gives major 5 and passes, "2.8" gives 2
        // and fails; a name without a dot, a missing package (null) or a non-numeric first part
        // all return false, the last through the swallowed exception.
        String weiboVersion = PackageUtil.getPkgVersionName(this, "com.sina.weibo");
        if (weiboVersion != null) {
            try {
                String[] arr = weiboVersion.split("\\.");
                if (arr.length > 1) {
                    int majorVer = Integer.valueOf(arr[0]);
                    if (majorVer >= 3) return true;
                }
            } catch (Exception ex) {
            }
        }
        return false;
    }

    private void initLoginInfo() {
        // The last argument is the comma-separated list of Weibo permission scopes requested at
        // authorization.
        mAuthInfo = new AuthInfo(this, LoginConsts.WEIBO_APP_KEY, LoginConsts.WEIBO_REDIRECT_URL, "email,direct_messages_read,direct_messages_write," + "friendships_groups_read,friendships_groups_write,statuses_to_me_read," + "follow_app_official_microblog," + "invitation_write");
        mSsoHandler = new SsoHandler(LoginActivity.this, mAuthInfo);
    }

    // //////////////////////////////////QQ登陆//////////////////////////////////////
    private void doQQSSOLogin() {
        mTencent.login(LoginActivity.this, UserConfig.QQ_SCOPE, uiListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the QQ SDK first, request code 10100 is also passed to
        // handleResultData, and then the Weibo handler receives the same result, with any
        // exception it throws swallowed.
        Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
        if (requestCode == 10100) Tencent.handleResultData(data, uiListener);
        try {
            if (mSsoHandler != null) mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        } catch (Exception ex) {
        }
    }

    /**
     * Receives every String event, including the timer's "refresh"; the value itself is ignored.
     */
    public void onEventMainThread(String user) {
        check();
    }

    public void check() {
        // The flag is tested again after fetching the user and cleared before the request is sent,
        // so later ticks return early while the request is in flight.
        if (!isCheck) return;
        User user = UserDataMan.getUserDataMan().getUser();
        if (user == null || !isCheck) return;
        isCheck = false;
        // On failure the stored user is dropped through unLogin and the screen closes; on success
        // a "code" of 200 shows a success toast, otherwise a non-empty "msg" is shown, and the
        // screen closes either way.
        UserDataMan.getUserDataMan().loginToServer(new HttpModuleHandleListener() {
            @Override
            public void onFail(Object input, String msg) {
                ToastUtils.show("登录失败");
                UserDataMan.getUserDataMan().unLogin();
                finish();
            }

            @Override
            public void onComplete(Object input, Object datas) {
                Map<String, Object> results = (Map<String, Object>) datas;
                Integer code = (Integer) results.get("code");
                String msg = (String) results.get("msg");
                if (code != null && code == 200) {
                    ToastUtils.show("登录成功!");
                } else {
                    if (!TextUtils.isEmpty(msg)) ToastUtils.show(msg);
                }
                finish();
            }
        });
        // Called right after the server login is started, without waiting for its reply.
        UserDataMan.getUserDataMan().fleshUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer and unregistering stop the once-per-second posts and release the
        // EventBus reference to this destroyed activity.
        timer.cancel();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 自定义监听器实现
     */
    private class BaseUiListener implements IUiListener {
        /**
         * A null response or an empty JSON object returns here without calling doComplete or
         * finished, and a response that is not a JSONObject fails the cast; errors and cancels
         * call only finished, the hook subclasses may override along with doComplete.
         */
        @Override
        public void onComplete(Object response) {
            if (null == response) {
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                return;
            }
            doComplete((JSONObject) response);
            finished();
        }

        protected void doComplete(JSONObject values) {
        }

        protected void finished() {
        }

        @Override
        public void onError(UiError e) {
            finished();
        }

        @Override
        public void onCancel() {
            finished();
        }
    }

    /**
     * 新浪微博授权回调。
     */
    class AuthListener implements WeiboAuthListener {

        /**
         * With a valid session the token's uid is parsed to a long and used to request the Weibo
         * profile, whose raw response goes to weiboToUser with that uid; an invalid session or a
         * failed profile request ends silently, and a non-numeric uid makes parseLong throw.
         */
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                UsersAPI mUsersAPI = new UsersAPI(LoginActivity.this, LoginConsts.WEIBO_APP_KEY, mAccessToken);
                long uid = Long.parseLong(mAccessToken.getUid());
                mUsersAPI.show(uid, new RequestListener() {

                    @Override
                    public void onWeiboException(WeiboException e) {
                    }

                    @Override
                    public void onComplete(String response) {
                        UserDataMan.getUserDataMan().weiboToUser(String.valueOf(uid), response, UserConfig.product);
                    }
                });
            }
        }

        @Override
        public void onCancel() {
            System.out.println(55555);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            System.out.println(e);
        }
    }

    /**
     * getString throws when any of the three keys is missing, and the catch only prints the trace,
     * so no profile is fetched; all three values must also be non-empty.
     */
    private void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);

                updateUserQQInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateUserQQInfo() {
        // The profile is requested only once the token set above makes the session valid; the
        // returned JSON, together with the stored open id, is passed to qqToUser.
        if (mTencent != null && mTencent.isSessionValid()) {
            mInfo = new UserInfo(LoginActivity.this, mTencent.getQQToken());
            mInfo.getUserInfo(new BaseUiListener() {
                @Override
                protected void doComplete(JSONObject values) {
                    super.doComplete(values);
                    UserDataMan.getUserDataMan().qqToUser(mTencent.getOpenId(), values, UserConfig.product);
                }

                @Override
                protected void finished() {
                }
            });
        }
    }

    protected void onResume() {
        super.onResume();
    }
}
