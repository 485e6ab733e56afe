/*
 * Fetches and caches Quanzi messages, friends, rankings, index summaries and user profiles through
 * one lazily created shared instance. Each pull method builds a request URL and passes an empty
 * parameter map, the caller's listener and a converter to the inherited handle. The converter
 * turns the JSON body into typed objects with Gson and ReflectionUtil. Every converter catches its
 * exceptions, so a parse failure yields an empty list, an empty map or null. Message pulls store
 * the highest id seen in preferences and send it as lastId next time, and the hot and highest
 * lists and the profiles are also written to preferences for later reads.
 */
package com.tormevex.quanzi;

import android.text.TextUtils;
import android.util.Log;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.comment.Comment;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QuanziDataMan extends SuperDataMan {
    /**
     * Private so that getDataMan is the only way to obtain an instance.
     */
    private QuanziDataMan() {
    }

    private static QuanziDataMan quanziDataMan;

    /**
     * Synchronized so two threads calling at once cannot create two instances; the first call
     * creates it.
     */
    public static synchronized QuanziDataMan getDataMan() {
        if (quanziDataMan == null)
            quanziDataMan = new QuanziDataMan();
        return quanziDataMan;
    }

    /**
     * Global last-seen message id, 0 before any pull has stored one.
     */
    private Long getLastQuanziMsgId() {
        return getPref("quanzi_msg_last_pull_id", 0L);
    }

    /**
     * Per-viewer variant whose key ends in userId and openId, e.g. quanzi_msg_last_pull_id_42_o1
     * for userId 42 and openId o1; a null userId is written as null in the key.
     */
    private Long getLastQuanziMsgId(String userId, String openId) {
        return getPref("quanzi_msg_last_pull_id_" + userId+"_"+openId, 0L);
    }

    private void saveLastQuanziMsgId(Long lastQuanziMsgId, String userId, String openId) {
        savePref("quanzi_msg_last_pull_id_"+userId+"_"+openId, lastQuanziMsgId);
    }

    private void saveLastQuanziMsgId(Long lastQuanziMsgId) {
        savePref("quanzi_msg_last_pull_id", lastQuanziMsgId);
    }

    /**
     * Asks for the up counts of the comments carried by the given messages and delivers a map from
     * comment id to count. Null or empty input returns at once without calling the listener.
     */
    public void pullQuanziMsgUps(List<QuanziMsg> las, HttpModuleHandleListener httpModuleHandleListener) {
        if (las==null || las.size()<1) {
            return;
        }

        StringBuilder sb = new StringBuilder("");
        // Puts a comma only between ids, never before the first one.
        boolean isFirst = true;
        for (int i=0; i<las.size(); i++) {
            // Each message's say field is read as a map into a Comment, giving e.g. 7,9 for two
            // comments. An entry that fails the cast or yields null is skipped, so only usable ids
            // are sent.
            try {
                Comment ba = (Comment) ReflectionUtil.fillObjectByReflect(Comment.class, (Map) las.get(i).getSay());
                if (ba!=null) {
                    if (isFirst) {
                        isFirst = false;
                        sb.append(ba.getId());
                    } else {
                        sb.append(",").append(ba.getId());
                    }
                }
            } catch (Exception e){
            }

        }

        // If no message yields a comment, the ids parameter is sent empty.
        String url = "http://api.example/app/api.s?h=QueryUpsCommentHandler&ids="+sb.toString();
        // Everything travels in the URL; the params map stays empty here and in every pull below.
        Map<String, String> params = new HashMap<String, String>();
        handle(url, params, httpModuleHandleListener,
                new IHttpJsonConvert() {

                    @Override
                    public Object convert(String json) {
                        Map<String, Integer> upsMap = new HashMap<String, Integer>();
                        try {
                            // Only the data object is used. Each value is turned into text and
                            // parsed as a double before truncation to int, since Gson reads
                            // untyped JSON numbers as doubles, so 3.0 becomes 3. A missing data
                            // object gives the empty map, and a failure partway returns the
                            // entries gathered so far.
                            Map newMap = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                            newMap = (Map) newMap.get("data");
                            if (newMap !=null) {
                                for (Iterator<Map.Entry<String, Integer>> it = newMap.entrySet().iterator(); it.hasNext(); ) {
                                    Map.Entry<String, Integer> en = it.next();
                                    upsMap.put(en.getKey(), (int) Double.parseDouble(String.valueOf(en.getValue())));
                                }
                                return upsMap;
                            }
                        } catch (Exception e) {
                        }

                        return upsMap;
                    }
                });
    }

    /**
     * Stored as a JSON array under quanzimsg_hotest_list; getHotestQuanziMsg reads it back.
     */
    public void saveHotestQuanziMsg(List<QuanziMsg> datas) {
        String json = ETMan.getMananger().getGson().toJson(datas);
        savePref("quanzimsg_hotest_list", json);
    }

    public void saveHighestQuanziMsg(List<QuanziMsg> datas) {
        String json = ETMan.getMananger().getGson().toJson(datas);
        savePref("quanzimsg_highest_list", json);
    }


    /**
     * Wraps the stored array as the datas member of an object before fillMapByReflect, so when
     * nothing is stored the default [] gives an empty list. Any failure is logged and the empty
     * list is returned.
     */
    public List<QuanziMsg> getHotestQuanziMsg() {
        List<QuanziMsg> acticles = new ArrayList<QuanziMsg>();
        try {
            Class<QuanziMsg> c = QuanziMsg.class;
            String json = SuperDataMan.getPref("quanzimsg_hotest_list", "[]");
            json = "{\"datas\":"+json+"}";
            Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
            acticles = ReflectionUtil.fillMapByReflect(c, result);
        } catch (Exception e) {
            Log.w("cache", e);
        }
        return acticles;
    }

    /**
     * Same as getHotestQuanziMsg but for the highest-list key.
     */
    public List<QuanziMsg> getHighestQuanziMsg() {
        List<QuanziMsg> acticles = new ArrayList<QuanziMsg>();
        try {
            Class<QuanziMsg> c = QuanziMsg.class;
            String json = SuperDataMan.getPref("quanzimsg_highest_list", "[]");
            json = "{\"datas\":"+json+"}";
            Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
            acticles = ReflectionUtil.fillMapByReflect(c, result);
        } catch (Exception e) {
            Log.w("cache", e);
        }
        return acticles;
    }

    /**
     * The parsed list is cached before it is returned, so getHotestQuanziMsg later yields the last
     * successful result. A failed parse returns an empty list and leaves the cache as it was.
     */
    public void pullHotestQuanziMsg(HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://api.example/app/api.s?h=QueryTataQuanziHotestMsgHandler";
        Map<String, String> params = new HashMap<String, String>();
        handle(url, params, httpModuleHandleListener,
                new IHttpJsonConvert() {

                    @Override
                    public Object convert(String json) {
                        List<QuanziMsg> acticles = new ArrayList<QuanziMsg>();
                        try {

                            Class<QuanziMsg> c = QuanziMsg.class;
                            Map result = ETMan.getMananger()
                                    .getGson().fromJson(json, HashMap.class);
                            acticles = ReflectionUtil
                                    .fillMapByReflect(c, result);
                            List<QuanziMsg> tas = acticles;
                            saveHotestQuanziMsg(tas);
                        } catch (Exception e) {
                        }
                        return acticles;
                    }

                });
    }

    /**
     * Mirrors pullHotestQuanziMsg, caching under the highest-list key.
     */
    public void pullHighestQuanziMsg(HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://api.example/app/api.s?h=QueryTataQuanziHighestMsgHandler";
        Map<String, String> params = new HashMap<String, String>();
        handle(url, params, httpModuleHandleListener,
                new IHttpJsonConvert() {

                    @Override
                    public Object convert(String json) {
                        List<QuanziMsg> acticles = new ArrayList<QuanziMsg>();
                        try {

                            Class<QuanziMsg> c = QuanziMsg.class;
                            Map result = ETMan.getMananger()
                                    .getGson().fromJson(json, HashMap.class);
                            acticles = ReflectionUtil
                                    .fillMapByReflect(c, result);
                            List<QuanziMsg> tas = acticles;
                            saveHighestQuanziMsg(tas);
                        } catch (Exception e) {
                        }
                        return acticles;
                    }

                });
    }

    /**
     * userId is appended only when non-empty; otherwise the request carries no userId. Delivers a
     * Friend list.
     */
    public void pullMyFriends(String userId, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://api.example/app/api.s?h=QueryMyFriendHandler";
        if (!TextUtils.isEmpty(userId)) {
            url += "&userId="+userId;
        }
        Map<String, String> params = new HashMap<String, String>();
        handle(url, params, httpModuleHandleListener,
                new IHttpJsonConvert() {

                    @Override
                    public Object convert(String json) {
                        List<Friend> acticles = new ArrayList<Friend>();
                        // tas is replaced only after fillMapByReflect returns, so an exception
                        // leaves it as a new empty list.
                        List<Friend> tas = new ArrayList<Friend>();
                        try {
                            Class<Friend> c = Friend.class;
                            Map result = ETMan.getMananger()
                                    .getGson().fromJson(json, HashMap.class);
                            acticles = ReflectionUtil
                                    .fillMapByReflect(c, result);
                            tas = acticles;
                        } catch (Exception e) {
                        }
                        return tas;
                    }

                });
    }

    /**
     * The converter ignores the body, so the result is always ok whatever the body says.
     */
    public void addFriend(String toUserId, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://api.example/app/api.s?h=AddRemoveFriendHandler&method=add&toUserId="+toUserId;
        Map<String, String> params = new HashMap<String, String>();
        handle(url, params, httpModuleHandleListener,
                new IHttpJsonConvert() {

                    @Override
                    public Object convert(String json) {
                        return "ok";
                    }

                });
    }

    /**
     * Same request handler as addFriend with method=delete; the result is likewise always ok.
     */
    public void deleteFriend(String toUserId,HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://api.example/app/api.s?h=AddRemoveFriendHandler&method=delete&toUserId="+toUserId;
        Map<String, String> params = new HashMap<String, String>();
        handle(url, params, httpModuleHandleListener,
                new IHttpJsonConvert() {

                    @Override
                    public Object convert(String json) {
                        return "ok";
                    }

                });
    }

    /**
     * Same shape as pullMyFriends, sent to QueryHisFriendHandler.
     */
    public void pullHisFriends(String userId, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://api.example/app/api.s?h=QueryHisFriendHandler";
        if (!TextUtils.isEmpty(userId)) {
            url += "&userId="+userId;
        }
        Map<String, String> params = new HashMap<String, String>();
        handle(url, params, httpModuleHandleListener,
                new IHttpJsonConvert() {

                    @Override
                    public Object convert(String json) {
                        List<Friend> acticles = new ArrayList<Friend>();
                        List<Friend> tas = new ArrayList<Friend>();
                        try {
                            Class<Friend> c = Friend.class;
                            Map result = ETMan.getMananger()
                                    .getGson().fromJson(json, HashMap.class);
                            acticles = ReflectionUtil
                                    .fillMapByReflect(c, result);
                            tas = acticles;

                        } catch (Exception e) {
                        }
                        return tas;
                    }

                });
    }

    /**
     * Delivers a Rank list, empty when parsing fails; the request takes no user parameter.
     */
    public void pullScoresUserRank(HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://api.example/app/api.s?h=QueryHighestScoresUserHandler";
        Map<String, String> params = new HashMap<String, String>();
        handle(url, params, httpModuleHandleListener,
                new IHttpJsonConvert() {

                    @Override
                    public Object convert(String json) {
                        List<Rank> acticles = new ArrayList<Rank>();
                        List<Rank> tas = new ArrayList<Rank>();
                        try {
                            Class<Rank> c = Rank.class;
                            Map result = ETMan.getMananger()
                                    .getGson().fromJson(json, HashMap.class);
                            acticles = ReflectionUtil
                                    .fillMapByReflect(c, result);
                            tas = acticles;

                        } catch (Exception e) {
                        }
                        return tas;
                    }

                });
    }

    /**
     * Delivers one IndexSummary filled from the whole response, or null when parsing fails; userId
     * is optional, as in pullMyFriends.
     */
    public void pullMyIndex(String userId, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://api.example/app/api.s?h=QueryMyIndexHandler&source=audio,read,book,radio,person,baike,followread,menu";
        if (!TextUtils.isEmpty(userId)) {
            url += "&userId="+userId;
        }
        Map<String, String> params = new HashMap<String, String>();
        handle(url, params, httpModuleHandleListener,
                new IHttpJsonConvert() {

                    @Override
                    public Object convert(String json) {
                        IndexSummary summary = null;
                        try {
                            Class<IndexSummary> c = IndexSummary.class;
                            Map result = ETMan.getMananger()
                                    .getGson().fromJson(json, HashMap.class);
                            summary = (IndexSummary) ReflectionUtil
                                    .fillObjectByReflect(c, result);
                        } catch (Exception e) {

                        }
                        return summary;
                    }

                });
    }

    /**
     * Profiles are cached per openId under user_profile_ plus that id.
     */
    public void saveUserProfile(UserProfile userProfile, String openId) {
        String json = ETMan.getMananger().getGson().toJson(userProfile);
        savePref("user_profile_"+openId, json);
    }

    /**
     * Returns null when nothing is stored, because the default is empty; otherwise Gson rebuilds
     * the profile directly, without ReflectionUtil.
     */
    public UserProfile getUserProfile(String openId) {
        String json = getPref("user_profile_" + openId, "");
        return TextUtils.isEmpty(json) ? null : ETMan.getMananger().getGson().fromJson(json,UserProfile.class);
    }

    /**
     * openId only names the cache entry; the request itself does not send it. The profile comes
     * from the response's data object and is cached only when non-null. Any failure returns null
     * and leaves the cache unchanged.
     */
    public void pullProfile(final String openId, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://api.example/app/api.s?h=QueryDetailUserCreditHandler&source=audio,read,book,radio,person,baike,followread";
        Map<String, String> params = new HashMap<String, String>();
        handle(url, params, httpModuleHandleListener,
                new IHttpJsonConvert() {

                    @Override
                    public Object convert(String json) {
                        UserProfile up = null;
                        try {
                            Class<UserProfile> c = UserProfile.class;
                            Map data = ETMan.getMananger()
                                    .getGson().fromJson(json, HashMap.class);
                            data = (Map)data.get("data");

                            up = (UserProfile) ReflectionUtil
                                    .fillObjectByReflect(c, data);

                            if (up!=null)
                                saveUserProfile(up,openId);
                        } catch (Exception e) {
                            up = null;
                        }
                        return up;

                    }

                });
    }

    /**
     * Incremental pull: the stored last id is read once, sent as lastId, and captured so the
     * converter can compare against it.
     */
    public void pullQuanziMsg(HttpModuleHandleListener httpModuleHandleListener) {
        final Long lastId = getLastQuanziMsgId();
        String url = "http://api.example/app/api.s?h=QueryTataQuanziMsgHandler&lastId="
                + lastId;
        Map<String, String> params = new HashMap<String, String>();
        handle(url, params, httpModuleHandleListener,
                new IHttpJsonConvert() {

                    @Override
                    public Object convert(String json) {
                        List<QuanziMsg> acticles = new ArrayList<QuanziMsg>();
                        try {

                            Class<QuanziMsg> c = QuanziMsg.class;
                            Map result = ETMan.getMananger()
                                    .getGson().fromJson(json, HashMap.class);
                            acticles = ReflectionUtil
                                    .fillMapByReflect(c, result);
                            List<QuanziMsg> tas = acticles;
                            // remember the highest id seen for the next pull
                            long max = lastId;
                            if (tas != null) {
                                for (QuanziMsg ta : tas) {
                                    Long id = ta.getId();
                                    max = Math.max(max, id);
                                }
                            }
                            // Saved inside the try, so a parse failure leaves the stored id
                            // unchanged and the next pull sends the same lastId.
                            saveLastQuanziMsgId(max);
                        } catch (Exception e) {
                        }
                        return acticles;
                    }

                });
    }

    /**
     * Per-user variant whose stored id is keyed by both userId and the signed-in openId, so
     * another account or another userId does not share this progress.
     */
    public void pullQuanziMsg(final String userId, HttpModuleHandleListener httpModuleHandleListener) {

        User user = UserDataMan.getUserDataMan().getUser();
        // Without a signed-in user, the listener gets onFail with the userId and an empty message,
        // a login toast is shown, and no request is made.
        if (user==null) {
            httpModuleHandleListener.onFail(userId, "");
            ToastUtils.show("请先登录");
            return;
        }
        final String openId = user.getOpenId();

        final Long lastId = getLastQuanziMsgId(userId, openId);
        String url = "http://api.example/app/api.s?h=QueryTataQuanziMyMsgHandler&lastId="
                + lastId;
        // userId is sent only when it is non-empty and not the text null in any case, so NULL is
        // dropped too; the stored-id key still uses it as given.
        if (!TextUtils.isEmpty(userId) && !"null".equalsIgnoreCase(userId)) {
            url += "&userId="+userId;
        }
        Map<String, String> params = new HashMap<String, String>();
        handle(url, params, httpModuleHandleListener,
                new IHttpJsonConvert() {

                    @Override
                    public Object convert(String json) {
                        List<QuanziMsg> acticles = new ArrayList<QuanziMsg>();
                        try {

                            Class<QuanziMsg> c = QuanziMsg.class;
                            Map result = ETMan.getMananger()
                                    .getGson().fromJson(json, HashMap.class);
                            acticles = ReflectionUtil
                                    .fillMapByReflect(c, result);
                            List<QuanziMsg> tas = acticles;
                            long max = lastId;
                            if (tas != null) {
                                for (QuanziMsg ta : tas) {
                                    Long id = ta.getId();
                                    max = Math.max(max, id);
                                }
                            }
                            // Written to the per-user key, not to the global one used by the other
                            // pullQuanziMsg.
                            saveLastQuanziMsgId(max, userId, openId);
                        } catch (Exception e) {
                        }
                        return acticles;
                    }

                });
    }

}
