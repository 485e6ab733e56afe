/*
 * Keeps the signed-in user as a Gson JSON string in a single preference under USER_LOGIN_KEY and
 * sends account requests to the comment service. Each provider sign-in (weibo, weixin, qq, tata)
 * maps that provider's profile onto a User, writes it, then registers the device token and pushes
 * the user into UserConfig and StatGraph. getUser reads the preference back, so the write must
 * come first. The phone-account methods post form pairs through the inherited handle and turn the
 * JSON reply into a message, with "ok" meaning code 200. Every network method returns without a
 * request when the device is offline, so its listener is then not called.
 */
package com.tormevex.user;

import android.text.TextUtils;
import android.util.Log;

import com.tormevex.base.ETApplication;
import com.tormevex.base.ETMan;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.ClientMetadata;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.Md5Util;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.stat.graph.StatGraph;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDataMan extends SuperDataMan {

    /**
     * Lazily created by getUserDataMan; the method is synchronized so that two threads cannot each
     * build an instance.
     */
    private static UserDataMan userDataMan = null;

    /**
     * Preference key holding the whole User as JSON; an empty string under this key means nobody
     * is logged in (see getUser and unLogin).
     */
    public static final String USER_LOGIN_KEY = "login_user_v2";

    public static synchronized UserDataMan getUserDataMan() {
        if (userDataMan == null) {
            userDataMan = new UserDataMan();
        }
        return userDataMan;

    }

    /**
     * Private so that getUserDataMan is the only way to get an instance.
     */
    private UserDataMan() {

    }

    /**
     * Expects a user to be saved already, because getUser returns null when the preference is
     * empty. Rewrites the stored JSON with the new id but, unlike saveUser, does not refresh
     * UserConfig or StatGraph.
     */
    public void bindUser(long userId) {
        User user = getUser();
        user.setUserId(userId);
        String userJson = ETMan.getMananger().getGson().toJson(user);
        savePref(USER_LOGIN_KEY, userJson);
    }

    /**
     * Stores an anonymous device-based user without a login type or product, and without
     * updateToken or fleshUserInfo, so UserConfig is not touched here. Any exception, such as
     * ClientMetadata failing, is swallowed and nothing is saved.
     */
    public void defaultToUser() {
        try {
            ClientMetadata cmd = ClientMetadata.getInstance(ETApplication.getInstance());
            // Prefers the IMEI and falls back to the AUID, tagging each with its source so the two
            // id kinds cannot collide: an IMEI becomes "imei:<imei>" and an empty IMEI gives
            // "auid:<auid>".
            String clientId =cmd.getImei();
            if( TextUtils.isEmpty(clientId)){
                clientId = "auid:" + cmd.getAuid();
            }else
                clientId = "imei:" + clientId;

            String nickName = "匿名";
            int sex = 0;
            String city = "";
            String province = "";
            String country =  "";
            String headimgurl = "http://media.service.example/dhead.png";
            String unionId = "";

            User user = new User();
            user.setOpenId(clientId);
            user.setNickname(nickName);
            user.setSex(sex);
            user.setCity(city);
            user.setProvince(province);
            user.setCountry(country);
            user.setHeadImgUrl(headimgurl);
            user.setUnionid(unionId);

            String userJson = ETMan.getMananger().getGson().toJson(user);
            savePref(USER_LOGIN_KEY, userJson);
        } catch (Exception ex) {

        }
    }

    /**
     * Parses the weibo profile JSON; getString throws on any missing key, which skips the save
     * entirely, so a partial profile leaves the previous user in place.
     */
    public void weiboToUser(String uId,String loginInfo,String product){
        try{
            Log.i("login","微博资料是=="+loginInfo);
            JSONObject info = new JSONObject(loginInfo);
            String nickName = info.getString("screen_name");
            String city = info.getString("city");
            String province = info.getString("province");
            String country = info.getString("location");
            String headimgurl = info.getString("profile_image_url");
            // The gender text is mapped by getSexFromString, so an unrecognised value is stored as
            // -1.
            int sex = getSexFromString(info.getString("gender"));

            User user = new User();
            user.setOpenId(uId);
            user.setNickname(nickName);
            user.setSex(sex);
            user.setCity(city);
            user.setProvince(province);
            // The provider's free-form location goes into country with a prefix that marks where
            // it came from.
            user.setCountry("sina location:"+country);
            user.setHeadImgUrl(headimgurl);
            user.setUnionid("unknown");
            user.setLoginType("weibo");
            user.setProduct(product);

            // Save before updateToken and fleshUserInfo, because fleshUserInfo re-reads the user
            // from the preference rather than taking this object.
            String userJson = ETMan.getMananger().getGson().toJson(user);
            savePref(USER_LOGIN_KEY, userJson);
            getUserDataMan().updateToken();
            fleshUserInfo();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }


    /**
     * Maps "男" to 1, "女" to 0 and every other value to -1, matching the 1/0 sex codes used by the
     * other sign-in paths.
     */
    private int getSexFromString(String sex){
        return sex.equals("男")?1
                :sex.equals("女")?0:-1;
    }


    /**
     * The weixin payload already carries openid, an integer sex and unionid, so they are copied as
     * given; any missing key makes getString or getInt throw and nothing is saved.
     */
    public void weixinToUser(String info,String product) {
        try {
            JSONObject weixinInfo = new JSONObject(info);
            String openId = weixinInfo.getString("openid");
            String nickName = weixinInfo.getString("nickname");
            int sex = weixinInfo.getInt("sex");
            String city = weixinInfo.getString("city");
            String province = weixinInfo.getString("province");
            String country = weixinInfo.getString("country");
            String headimgurl = weixinInfo.getString("headimgurl");
            String unionId = weixinInfo.getString("unionid");

            User user = new User();
            user.setOpenId(openId);
            user.setNickname(nickName);
            user.setSex(sex);
            user.setCity(city);
            user.setProvince(province);
            user.setCountry(country);
            user.setHeadImgUrl(headimgurl);
            user.setUnionid(unionId);
            user.setProduct(product);
            user.setLoginType("weixin");

            String userJson = ETMan.getMananger().getGson().toJson(user);
            savePref(USER_LOGIN_KEY, userJson);
            getUserDataMan().updateToken();
            fleshUserInfo();
        } catch (JSONException e) {
        }

    }

    public void qqToUser(String openId, JSONObject info, String product) {
        try {
            Log.i("user", "qq资料是==" + info.toString());
            String nickName = info.getString("nickname");
            // QQ gender "0" becomes 0 and any other value becomes 1, so this path never stores -1.
            int sex = "0".equals(info.getString("gender")) ? 0 : 1;
            String city = info.getString("city");
            String province = info.getString("province");
            String headimgurl = info.getString("figureurl_qq_2").replace("\\", "");

            User user = new User();
            user.setOpenId(openId);
            user.setNickname(nickName);
            user.setSex(sex);
            user.setCity(city);
            user.setProvince(province);
            user.setCountry("unknown");
            user.setHeadImgUrl(headimgurl);
            user.setUnionid("unknown");
            user.setLoginType("qq");
            user.setProduct(product);

            String userJson = ETMan.getMananger().getGson().toJson(user);
            savePref(USER_LOGIN_KEY, userJson);
            getUserDataMan().updateToken();
            fleshUserInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Called from loginToTata's reply handler after the server accepts the phone and password; it
     * has no parsing, so it cannot fail on input shape.
     */
    public void tataToUser(String openId, String nickName, String headImgUrl) {
        User user = new User();
        user.setOpenId(openId);
        user.setNickname(nickName);
        user.setSex(0);
        user.setCity("");
        user.setProvince("");
        user.setCountry("unknown");
        user.setHeadImgUrl(headImgUrl);
        user.setUnionid("unknown");
        user.setLoginType("tata");
        // Uses the app-wide product value, since the tata login call carries no product argument.
        user.setProduct(UserConfig.product);

        String userJson = ETMan.getMananger().getGson().toJson(user);
        savePref(USER_LOGIN_KEY, userJson);
        getUserDataMan().updateToken();
        fleshUserInfo();
    }

    /**
     * Sends mobile, verification code and new password; the reply becomes "ok" on code 200,
     * otherwise the server's msg, or a fixed error text when the JSON cannot be read.
     */
    public void updatePwd(String mobile, String passwd, String validCode, HttpModuleHandleListener listener) {
        if (AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            String url = "http://comment.service.example/api/api.s?h=UpdateUserPasswdHandler";
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            try {
                nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
                nameValuePairs.add(new BasicNameValuePair("validCode", validCode));
                nameValuePairs.add(new BasicNameValuePair("passwd", passwd));
            } catch (Exception ex) {
            }

            // The String returned by convert is what the listener receives as its data.
            handle(url, nameValuePairs, listener, new IHttpJsonConvert() {
                @Override
                public Object convert(String json) {
                    String msg;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        msg = jsonObject.getString("msg");
                        int code = jsonObject.getInt("code");
                        // A 200 reply replaces the server text with "ok", so callers compare
                        // against "ok" rather than against server wording.
                        if (code == 200) {
                            msg = "ok";
                        }
                    } catch (Exception ex) {
                        msg = "注册异常";
                    }
                    return msg;
                }
            });

        }

    }

    /**
     * Registration request: the display name is URL-encoded as UTF-8 before it is added, while
     * mobile, code and password are sent as given.
     */
    public void regUser(String mobile, String name, String passwd, String validCode, HttpModuleHandleListener listener) {
        if (AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            String url = "http://comment.service.example/api/api.s?h=RegUserHandler";
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            try {
                nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
                nameValuePairs.add(new BasicNameValuePair("validCode", validCode));
                nameValuePairs.add(new BasicNameValuePair("passwd", passwd));
                nameValuePairs.add(new BasicNameValuePair("name", URLEncoder.encode(name, "utf-8")));
            } catch (Exception ex) {
            }

            handle(url, nameValuePairs, listener, new IHttpJsonConvert() {
                @Override
                public Object convert(String json) {
                    String msg;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        msg = jsonObject.getString("msg");
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            msg = "ok";
                        }
                    } catch (Exception ex) {
                        msg = "注册异常";
                    }
                    return msg;
                }
            });

        }

    }

    /**
     * Asks the server to text a verification code; the reply is handled the same way as in
     * regUser, with its own fallback error text.
     */
    public void sendValidCode(String mobile, HttpModuleHandleListener listener) {
        if (AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            String url = "http://comment.service.example/api/api.s?h=SendValidCodeHandler";
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            try {
                // The current time in milliseconds is sent as salt, and the digest is the MD5 of
                // salt, mobile and a fixed key joined in that order, so the server can rebuild it
                // from the same values.
                long salt = System.currentTimeMillis();
                // request signature: MD5 of timestamp, mobile and shared key
                String digest = Md5Util.MD5(String.valueOf(salt) + mobile + "SEND_CODE_KEY");
                nameValuePairs.add(new BasicNameValuePair("digest", digest));
                nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
                nameValuePairs.add(new BasicNameValuePair("salt", String.valueOf(salt)));
            } catch (Exception ex) {
            }
            handle(url, nameValuePairs, listener, new IHttpJsonConvert() {
                @Override
                public Object convert(String json) {
                    String msg;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        msg = jsonObject.getString("msg");
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            msg = "ok";
                        }
                    } catch (Exception ex) {
                        msg = "发送验证码失败";
                    }
                    return msg;
                }
            });

        }

    }

    /**
     * Password login for phone accounts; on success the reply's openId, name and headImgUrl become
     * the stored user through tataToUser.
     */
    public void loginToTata(String user, String passwd, HttpModuleHandleListener listener) {
        if (AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            String url = "http://comment.service.example/api/api.s?h=LoginTataUserHandler";
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            try {
                nameValuePairs.add(new BasicNameValuePair("mobile", user));
                nameValuePairs.add(new BasicNameValuePair("passwd", passwd));
            } catch (Exception ex) {
            }
            handle(url, nameValuePairs, listener, new IHttpJsonConvert() {
                @Override
                public Object convert(String json) {
                    String msg;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        msg = jsonObject.getString("msg");
                        int code = jsonObject.getInt("code");
                        // A 200 reply with an empty openId stores nothing and still returns the
                        // server's msg, so only "ok" means a user was saved.
                        if (code == 200) {
                            String openId = jsonObject.getString("openId");
                            String name = jsonObject.getString("name");
                            String headImgUrl = jsonObject.getString("headImgUrl");
                            if (!TextUtils.isEmpty(openId)) {
                                tataToUser(openId, name, headImgUrl);
                                msg = "ok";
                            }
                        }

                    } catch (Exception ex) {
                        msg = "登录失败";
                    }
                    return msg;
                }
            });

        }

    }


    /**
     * Posts the stored User object itself, not form pairs; when no user is stored no request is
     * made.
     */
    public void loginToServer(HttpModuleHandleListener listener) {
        if (AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            User user = UserDataMan.getUserDataMan().getUser();
            if (user != null) {
                String url = "http://comment.service.example/api/api.s?h=LoginHandler";
                handle(url,
                        user,
                        listener,
                        new IHttpJsonConvert() {
                            @Override
                            public Object convert(String json) {
                                // Returns a map with "code" and "msg"; if msg or code cannot be
                                // read the map comes back empty, so listeners must check that the
                                // keys are present.
                                Map<String, Object> results = new HashMap<String, Object>();
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    String msg = jsonObject.getString("msg");
                                    results.put("code", jsonObject.getInt("code"));
                                    results.put("msg", msg);
                                } catch (Exception ex) {
                                }
                                return results;
                            }
                        });

            }
        }
    }

    /**
     * Changes nickname and avatar on the server and mirrors them locally only after the server
     * answers 200.
     */
    public void updateUser(final String name, String photoUrl, HttpModuleHandleListener listener) {
        if (AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            User user = UserDataMan.getUserDataMan().getUser();

            if (user != null) {
                // A null or non-http photoUrl (checked case-insensitively) is replaced by the
                // avatar already stored, so passing null keeps the current picture.
                if (photoUrl == null || !photoUrl.toLowerCase().startsWith("http")) {
                    photoUrl = user.getHeadImgUrl();
                }

                // An empty name only shows a toast; no request is sent and the listener is not
                // called.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show("用户名称不能为空");
                } else {
                    String url = "http://comment.service.example/api/api.s?h=ModifyUserHandler";
                    // Copied into a final local so the anonymous converter can read it after
                    // photoUrl was reassigned above.
                    final String fPhotoUrl = photoUrl;
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    try {
                        nameValuePairs.add(new BasicNameValuePair("uName", URLEncoder.encode(name, "utf-8")));
                        nameValuePairs.add(new BasicNameValuePair("uPhotoUrl", URLEncoder.encode(photoUrl, "utf-8")));
                    } catch (UnsupportedEncodingException e) {
                    }

                    handle(url, nameValuePairs, listener, new IHttpJsonConvert() {
                        @Override
                        public Object convert(String json) {

                            // Stays at the failure text if the reply cannot be parsed; a non-200
                            // reply returns the server's msg instead.
                            String result = "创建失败";
                            try {
                                JSONObject jo = new JSONObject(json);
                                if (jo.getInt("code") == 200) {
                                    // Re-reads the stored user at reply time and saves through
                                    // saveUser, which also refreshes UserConfig and StatGraph with
                                    // the new nickname.
                                    User user = UserDataMan.getUserDataMan().getUser();
                                    if (user != null) {
                                        user.setHeadImgUrl(fPhotoUrl);
                                        user.setNickname(name);
                                        UserDataMan.getUserDataMan().saveUser(user);
                                    }
                                    result = "操作成功";

                                } else {
                                    result = jo.getString("msg");
                                }
                            } catch (Exception ex) {

                            }

                            return result;
                        }
                    });

                }
            }
        }
    }

    /**
     * Stored separately from the user JSON, so unLogin and user saves leave it untouched.
     */
    public void putDeviceToken(String deviceToken) {
        savePref("user_device_token", deviceToken);
    }

    public String getDeviceToken() {
        return getPref("user_device_token", "");
    }

    /**
     * Sends the saved device token so the server can link it to the current user; does nothing
     * when offline or when no token has been stored.
     */
    public void updateToken() {

        if (AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {

            String url = "http://comment.service.example/api/api.s?h=UpdateTokenHandler";
            String deviceToken = getDeviceToken();
            if (!TextUtils.isEmpty(deviceToken)) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                try {
                    nameValuePairs.add(new BasicNameValuePair("deviceToken", URLEncoder.encode(deviceToken, "utf-8")));
                } catch (Exception ex) {
                }

                // Fire-and-forget: the listener ignores both outcomes and the converter discards
                // the reply.
                handle(
                        url,
                        nameValuePairs,
                        new HttpModuleHandleListener() {

                            @Override
                            public void onFail(Object input, String error) {
                            }

                            @Override
                            public void onComplete(Object input, Object data) {
                            }
                        },
                        new IHttpJsonConvert() {
                            @Override
                            public Object convert(String json) {
                                return "ok";
                            }
                        }
                );

            }

        }
    }

    /**
     * Writing an empty string makes getUser return null from now on, and UserConfig is cleared to
     * match.
     */
    public void unLogin() {
        savePref(USER_LOGIN_KEY, "");
        UserConfig.setLoginUser(null, null, null);
    }

    /**
     * Persists the given user and republishes it to UserConfig and StatGraph.
     */
    public void saveUser(User user) {
        String userJson = ETMan.getMananger().getGson().toJson(user);
        savePref(USER_LOGIN_KEY, userJson);
        fleshUserInfo();
    }

    /**
     * Returns a fresh object parsed from the preference on each call, so changes to it are lost
     * unless saveUser is called.
     */
    public User getUser() {
        String user = getPref(USER_LOGIN_KEY, "");

        return TextUtils.isEmpty(user) ? null : ETMan.getMananger().getGson().fromJson(user, User.class);
    }

    /**
     * Publishes the stored user's openId, login type and nickname to StatGraph and UserConfig.
     */
    public void fleshUserInfo() {
        User user = getUser();
        if (user != null) {
            String loginType = user.getLoginType();
            String openId = user.getOpenId();
            String nickName = user.getNickname();

            StatGraph.setUser(openId, loginType, nickName);
            UserConfig.setLoginUser(openId, loginType, nickName);
        } else {
            UserConfig.setLoginUser(null, null, null);
        }

    }

}
