/*
 * Fetches video, listening-article, subscription and menu data from a remote mobile API and caches
 * much of it locally, through one shared instance created by getDataMan. Each query method builds
 * a URL that names a server handler, then passes it to the inherited handle method with an
 * IHttpJsonConvert whose convert turns the response JSON into the object handed on to the
 * listener. Several converters also store the parsed list in preferences, and a matching load
 * method rebuilds it offline by wrapping the stored array under the key "datas". Listening
 * articles are cached as JSON files under LISTEN_PATH instead. Static lists of sign-in timestamps
 * and word-lookup records are loaded once when the instance is first created and rewritten to
 * preferences on every change.
 */
package com.tormevex.video;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.EncryptUtil;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.ebase.data.BaikeActiclesList;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.ebase.data.TataActicleMenu;
import com.tormevex.video.index.VideoSubscription;
import com.tormevex.video.listen.FileUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Inherits handle, savePref and getPref, which every network call and cache method here depends
 * on.
 */
public class VideoDataMan extends SuperDataMan {

    /**
     * Absolute path on external storage; each listening article is kept there as one file named
     * "listen_<id>.txt".
     */
    public static final String LISTEN_PATH = "/sdcard/tatatimes/duoting/listen";
    private static VideoDataMan dataMan;
    /**
     * Shared by all callers and kept in the order records were appended; loadWordStats fills it
     * and every change rewrites the "wordbook_wordstats" preference.
     */
    private static List<WordStat> wordStats = new ArrayList<>();
    /**
     * Millisecond timestamps stored as strings, at most one per calendar day, with the newest
     * sign-in as the last element.
     */
    private static List<String> signInStats = new ArrayList<>();

    /**
     * Private so that every caller goes through getDataMan and shares the static lists.
     */
    private VideoDataMan() {
    }

    /**
     * Synchronized so that two threads cannot both see null and build two instances. The
     * preference-backed stats are read only at this first creation; after that they change only
     * through signIn and saveWordStat.
     */
    synchronized public static VideoDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new VideoDataMan();
            dataMan.loadWordStats();
            dataMan.loadSignStat();
        }
        return dataMan;
    }

    /**
     * checkCacheBase runs first so the directory exists before the read. Any parse exception is
     * swallowed, so an unreadable cache file gives null rather than an error.
     */
    public ListenActicle getCacheListenActicle(Long aId) {
        checkCacheBase();
        String fileName = "listen_" + aId + ".txt";
        String path = getFile(fileName);
        String bookStr = FileUtil.getStrByFile(path);

        ListenActicle acticle = null;
        try {
            acticle = ETMan.getMananger().getGson().fromJson(bookStr, ListenActicle.class);
        } catch (Exception e) {
        }
        return acticle;
    }

    /**
     * Serves the file cache when possible and falls back to the network otherwise. A cached
     * article is used only if it has content and its id is at least 3. For example, a cached
     * article with id 2 is fetched again, and so is one without content. On a cache hit the
     * listener is called at once on the caller's thread with the requested id.
     */
    public void listArticle(final Long id, final HttpModuleHandleListener httpModuleHandleListener) {
        ListenActicle la = getCacheListenActicle(id);
        if (la != null && la.getContent() != null) {
            if (la.getId() >= 3) {
                httpModuleHandleListener.onComplete(id, la);
                return;
            }
        }

        // The id goes straight into the query string, so the params map stays empty.
        String url = "http://service.example/mobileapi/api.s?id=" + id + "&h=QueryDetailListenActicleHandler";
        Map<String, String> params = new HashMap<String, String>();
        super.handle(url, params, httpModuleHandleListener,
                new IHttpJsonConvert() {

                    @SuppressWarnings("unchecked")
                    public Object convert(String json) {
                        ListenActicle acticle = null;
                        try {
                            Class c = ListenActicle.class;
                            // The response is expected to be a JSON object whose "data" entry
                            // holds the article fields, and those fields are copied onto a new
                            // ListenActicle by reflection.
                            Map datas = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                            Map data = (Map) datas.get("data");
                            acticle = (ListenActicle) ReflectionUtil.fillObjectByReflect(c, data);
                            if (!TextUtils.isEmpty(acticle.getContent())) {
                                // Content arrives Base64-encoded and encrypted. It is decoded and
                                // decrypted here, before caching, so the cache file and the
                                // listener both get the decrypted text.
                                String content = EncryptUtil.decrypt(EncryptUtil.decodeBase64(acticle.getContent()));
                                acticle.setContent(content);
                            }

                            if (acticle != null) {
                                // The file write is handed to a background thread by
                                // saveCacheListenActicle, so convert returns without waiting for
                                // the disk.
                                saveCacheListenActicle(acticle);
                            }
                        } catch (Exception e) {
                            // Any failure while parsing, decoding or decrypting makes the
                            // converter return null instead of a partly filled article.
                            acticle = null;
                        }
                        return acticle;
                    }
                });
    }

    /**
     * Creates the whole directory chain if it is missing; the result of mkdirs is not checked.
     */
    private void checkCacheBase() {
        String bookPath = LISTEN_PATH;
        File dir = new File(bookPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Only builds the path string; it neither creates nor checks the file.
     */
    public static String getFile(String fileName) {
        String path = LISTEN_PATH + "/" + fileName;
        return path;
    }

    /**
     * Articles without content are skipped, which matches the cache check in listArticle. A save
     * for an id already cached overwrites the earlier file.
     */
    public void saveCacheListenActicle(final ListenActicle la) {
        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
            public void background() {
                if (la == null || la.getContent() == null) {
                    return;
                }

                checkCacheBase();
                String fileName = "listen_" + la.getId() + ".txt";
                String path = getFile(fileName);
                String content = ETMan.getMananger().getGson().toJson(la);
                FileUtil.writeFileString(content, path);
            }
        });
    }


    /**
     * The category code is appended without URL encoding, so callers must pass a value that is
     * already safe in a query string.
     */
    public void listVideoActicleByCategory(final String code, final HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://service.example/mobileapi/api.s?h=QueryVideoHistoryCategoryIndexHandler&code=" + code;
        Map<String, String> params = new HashMap<String, String>();
        super.handle(url, params, httpModuleHandleListener,
                new IHttpJsonConvert() {

                    @SuppressWarnings("unchecked")
                    public Object convert(String json) {
                        // Starting from an empty list means a parse failure still gives the
                        // listener an empty list, never null.
                        List<TataActicle> acticles = new ArrayList<TataActicle>();
                        try {
                            Class c = TataActicle.class;
                            Map datas = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                            // The whole response map goes to fillMapByReflect; the cache loaders
                            // below wrap their stored arrays under "datas" so that it gets the
                            // same shape back.
                            acticles = ReflectionUtil.fillMapByReflect(c, datas);
                        } catch (Exception e) {
                        }
                        return acticles;
                    }
                });
    }

    public void listJingxuanIndex(final HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://service.example/mobileapi/api.s?h=QueryVideoJingXuanIndexHandler";
        Map<String, String> params = new HashMap<String, String>();
        super.handle(url, params, httpModuleHandleListener,
                new IHttpJsonConvert() {

                    @SuppressWarnings("unchecked")
                    public Object convert(String json) {
                        List<TataActicleMenu> acticles = new ArrayList<TataActicleMenu>();
                        try {
                            Class c = TataActicleMenu.class;
                            Map datas = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                            acticles = ReflectionUtil.fillMapByReflect(c, datas);
                            // The fresh list replaces the "etata_article_newdaily" preference on a
                            // background thread; loadNewDailyCache reads it back.
                            saveNewDailyCache(acticles);
                        } catch (Exception e) {
                        }
                        return acticles;
                    }
                });
    }

    /**
     * Serialization and the preference write run off the caller's thread, so the list passed in
     * should not be changed afterwards.
     */
    public void saveNewDailyCache(final List<TataActicleMenu> las) {
        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
            public void background() {
                String data = ETMan.getMananger().getGson().toJson(las);
                savePref("etata_article_newdaily", data);
            }
        });
    }

    /**
     * An empty or missing preference gives an empty list. Otherwise the stored JSON array is
     * parsed generically and wrapped under "datas", so the same reflective filler used for server
     * responses builds the TataActicleMenu objects.
     */
    public List<TataActicleMenu> loadNewDailyCache() {
        String json = getPref("etata_article_newdaily", "");
        List<TataActicleMenu> list = null;
        if (TextUtils.isEmpty(json)) {
            list = new ArrayList<TataActicleMenu>();
        } else {
            List datas = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("datas", datas);
            list = ReflectionUtil.fillMapByReflect(TataActicleMenu.class, map);
        }
        return list;
    }

    /**
     * Each category has its own key; for example, code "news" reads "etata_article_daily_news",
     * which saveDailyCacheByCategory writes.
     */
    public List<TataActicle> loadDailyCacheByCategory(String code) {
        String json = getPref("etata_article_daily_" + code, "");
        List<TataActicle> list = null;
        if (TextUtils.isEmpty(json)) {
            list = new ArrayList<TataActicle>();
        } else {
            List datas = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("datas", datas);
            list = ReflectionUtil.fillMapByReflect(TataActicle.class, map);
        }
        return list;
    }

    /**
     * Unlike saveNewDailyCache, this serializes and writes on the caller's thread.
     */
    public void saveDailyCacheByCategory(String code, final List<TataActicle> las) {
        String data = ETMan.getMananger().getGson().toJson(las);
        savePref("etata_article_daily_" + code, data);
    }

    /**
     * The three player switches below are stored as boolean preferences, and each reads as true
     * until it is first set.
     */
    public boolean isCatchSwitch() {
        return getPref("listen_play_catch_switch", true);
    }

    public void setCatchSwitch(boolean flag) {
        savePref("listen_play_catch_switch", flag);
    }


    public boolean isChineseSwitch() {
        return getPref("listen_play_chinese_switch", true);
    }

    public void setChineseSwitch(boolean flag) {
        savePref("listen_play_chinese_switch", flag);
    }

    public boolean isScreenLight() {
        return getPref("listen_play_screen_light_switch", true);
    }

    public void setScreenLight(boolean flag) {
        savePref("listen_play_screen_light_switch", flag);
    }

    /**
     * The converter ignores the response body and always returns "ok"; whether the listener
     * reports success or failure is up to handle.
     */
    public void addVideoSubscription(Integer id, final HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://service.example/mobileapi/api.s?h=AddRemoveVideoSubscriptionHandler&method=add&id=" + id;
        Map<String, String> params = new HashMap<String, String>();
        super.handle(url, params, httpModuleHandleListener,
                new IHttpJsonConvert() {

                    @SuppressWarnings("unchecked")
                    public Object convert(String json) {
                        return "ok";
                    }
                });
    }

    public void deleteVideoSubscription(Integer id, final HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://service.example/mobileapi/api.s?h=AddRemoveVideoSubscriptionHandler&method=delete&id=" + id;
        Map<String, String> params = new HashMap<String, String>();
        super.handle(url, params, httpModuleHandleListener,
                new IHttpJsonConvert() {

                    @SuppressWarnings("unchecked")
                    public Object convert(String json) {
                        return "ok";
                    }
                });
    }

    /**
     * Fetches the user's favourite subscriptions and, on a successful parse, replaces the
     * "evideo_subcriptions_favor" cache that loadFavorVideoSubscriptions reads.
     */
    public void listMyFavoriteVideoSubscriptions(final HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://service.example/mobileapi/api.s?h=QueryMyVideoTopicFavoritesHandler";
        Map<String, String> params = new HashMap<String, String>();
        super.handle(url, params, httpModuleHandleListener,
                new IHttpJsonConvert() {

                    @SuppressWarnings("unchecked")
                    public Object convert(String json) {
                        List<VideoSubscription> acticles = new ArrayList<VideoSubscription>();
                        try {
                            Class c = VideoSubscription.class;
                            Map datas = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                            acticles = ReflectionUtil.fillMapByReflect(c, datas);
                            saveFavorVideoSubcriptions(acticles);
                        } catch (Exception e) {
                        }
                        return acticles;
                    }
                });
    }

    /**
     * The category is sent as a name-value pair instead of in the URL. It is URL-encoded with
     * UTF-8 first; if encoding throws, the pair is left out and the request is still sent without
     * a category.
     */
    public void listVideoSubscriptionsByCategory(String category, final HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://service.example/mobileapi/api.s?h=QueryVideoSubscriptionsByCategoryHandler";
        List<org.apache.http.NameValuePair> nameValuePairs = new ArrayList<org.apache.http.NameValuePair>();
        try {
            category = URLEncoder.encode(category, "utf-8");
            nameValuePairs.add(new BasicNameValuePair("category", category));
        } catch (Exception e) {

        }
        // This converter does not cache, so loadVideoSubscriptions is not refreshed by category
        // queries.
        super.handle(url, nameValuePairs, httpModuleHandleListener,
                new IHttpJsonConvert() {
                    public Object convert(String json) {
                        List<VideoSubscription> acticles = new ArrayList<VideoSubscription>();
                        try {
                            Class c = VideoSubscription.class;
                            Map datas = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                            acticles = ReflectionUtil.fillMapByReflect(c, datas);
                        } catch (Exception e) {
                        }
                        return acticles;
                    }
                });
    }

    /**
     * A successful parse replaces the "evideo_subcriptions" cache; a failed one leaves it
     * unchanged and returns an empty list.
     */
    public void listVideoSubscriptions(final HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://service.example/mobileapi/api.s?h=QueryVideoSubscriptionsHandler";
        Map<String, String> params = new HashMap<String, String>();
        super.handle(url, params, httpModuleHandleListener,
                new IHttpJsonConvert() {
                    public Object convert(String json) {
                        List<VideoSubscription> acticles = new ArrayList<VideoSubscription>();
                        try {
                            Class c = VideoSubscription.class;
                            Map datas = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                            acticles = ReflectionUtil.fillMapByReflect(c, datas);
                            saveVideoSubcriptions(acticles);
                        } catch (Exception e) {
                        }
                        return acticles;
                    }
                });
    }

    /**
     * Writes synchronously on the caller's thread; here that is inside the converter of
     * listMyFavoriteVideoSubscriptions.
     */
    public void saveFavorVideoSubcriptions(final List<VideoSubscription> las) {
        String data = ETMan.getMananger().getGson().toJson(las);
        savePref("evideo_subcriptions_favor", data);
    }

    /**
     * Gives an empty list when nothing is stored, and otherwise rebuilds VideoSubscription objects
     * from the saved array wrapped under "datas".
     */
    public List<VideoSubscription> loadFavorVideoSubscriptions() {
        String json = getPref("evideo_subcriptions_favor", "");
        List<VideoSubscription> list = null;
        if (TextUtils.isEmpty(json)) {
            list = new ArrayList<VideoSubscription>();
        } else {
            List datas = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("datas", datas);
            list = ReflectionUtil.fillMapByReflect(VideoSubscription.class, map);
        }
        return list;
    }

    /**
     * Replaces the whole stored list each time, so subscriptions missing from the latest response
     * drop out of the cache.
     */
    public void saveVideoSubcriptions(final List<VideoSubscription> las) {
        String data = ETMan.getMananger().getGson().toJson(las);
        savePref("evideo_subcriptions", data);
    }

    /**
     * Same rebuild scheme as loadFavorVideoSubscriptions, but for the "evideo_subcriptions" key.
     */
    public List<VideoSubscription> loadVideoSubscriptions() {
        String json = getPref("evideo_subcriptions", "");
        List<VideoSubscription> list = null;
        if (TextUtils.isEmpty(json)) {
            list = new ArrayList<VideoSubscription>();
        } else {
            List datas = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("datas", datas);
            list = ReflectionUtil.fillMapByReflect(VideoSubscription.class, map);
        }
        return list;
    }

    /**
     * A successful parse of the index is stored through saveVideoDailyCache under
     * "evideo_article_newdaily".
     */
    public void listEVideoIndex(final HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://service.example/mobileapi/api.s?h=QueryVideoIndexHandler";
        Map<String, String> params = new HashMap<String, String>();
        super.handle(url, params, httpModuleHandleListener,
                new IHttpJsonConvert() {

                    @SuppressWarnings("unchecked")
                    public Object convert(String json) {
                        List<BaikeActicle> acticles = new ArrayList<BaikeActicle>();
                        try {
                            Class c = BaikeActicle.class;
                            Map datas = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                            acticles = ReflectionUtil.fillMapByReflect(c, datas);
                            saveVideoDailyCache(acticles);
                        } catch (Exception e) {
                        }
                        return acticles;
                    }
                });
    }

    /**
     * The code is appended to the URL without encoding, as in listVideoActicleByCategory.
     */
    public void listVideoRelevant(String code, final HttpModuleHandleListener httpModuleHandleListener) {

        String url = "http://service.example/mobileapi/api.s?h=QueryVideoRelevantHandler&code=" + code;
        Map<String, String> params = new HashMap<String, String>();
        super.handle(url, params, httpModuleHandleListener,
                new IHttpJsonConvert() {

                    @SuppressWarnings("unchecked")
                    public Object convert(String json) {
                        List<BaikeActicle> acticles = new ArrayList<BaikeActicle>();
                        try {
                            Class c = BaikeActicle.class;
                            Map datas = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                            acticles = ReflectionUtil.fillMapByReflect(c, datas);
                            // This writes the same key as listEVideoIndex, so whichever of the two
                            // responses is parsed last decides what loadDailyCache returns.
                            saveVideoDailyCache(acticles);
                        } catch (Exception e) {
                        }
                        return acticles;
                    }
                });
    }

    /**
     * Recommendations are returned to the listener only and are not cached.
     */
    public void listVideoByRecomment(final HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://service.example/mobileapi/api.s?h=QueryVideoRecommentHandler";
        Map<String, String> params = new HashMap<String, String>();
        super.handle(url, params, httpModuleHandleListener,
                new IHttpJsonConvert() {

                    @SuppressWarnings("unchecked")
                    public Object convert(String json) {
                        List<BaikeActicle> acticles = new ArrayList<BaikeActicle>();
                        try {
                            Class c = BaikeActicle.class;
                            Map datas = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                            acticles = ReflectionUtil.fillMapByReflect(c, datas);
                        } catch (Exception e) {
                        }
                        return acticles;
                    }
                });
    }

    /**
     * Writes synchronously on the calling thread, replacing any earlier list under this key.
     */
    public void saveVideoDailyCache(final List<BaikeActicle> las) {
        String data = ETMan.getMananger().getGson().toJson(las);
        savePref("evideo_article_newdaily", data);
    }

    /**
     * Gives an empty list when nothing is stored, and otherwise the last list saved by
     * listEVideoIndex or listVideoRelevant.
     */
    public List<BaikeActicle> loadDailyCache() {
        String json = getPref("evideo_article_newdaily", "");
        List<BaikeActicle> list = null;
        if (TextUtils.isEmpty(json)) {
            list = new ArrayList<BaikeActicle>();
        } else {
            List datas = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("datas", datas);
            list = ReflectionUtil.fillMapByReflect(BaikeActicle.class, map);
        }
        return list;
    }


    /**
     * Unlike the other category queries, the code is URL-encoded here. If encoding fails, the
     * listener gets onFail(null, null) and no request is made.
     */
    public void queryVideoBySelect(String code, int page, final HttpModuleHandleListener httpModuleHandleListener) {
        String pullUrl = "";
        try {
            pullUrl = ("http://service.example/mobileapi/api.s") +
                    "?h=QuerySelectVideoByCategoryHandler&page=" + page + "&code=" + URLEncoder.encode(code, "utf-8");
        } catch (UnsupportedEncodingException e) {
            httpModuleHandleListener.onFail(null, null);
            return;
        }

        // A plain Object is passed as the request argument, so it is the handle overload taking an
        // Object that is chosen.
        Object requestPost = new Object();
        super.handle(pullUrl, requestPost, httpModuleHandleListener,
                new IHttpJsonConvert() {

                    // The response is mapped directly onto BaikeActiclesList by Gson rather than
                    // by reflection; malformed JSON gives null.
                    public Object convert(String json) {
                        Object o = null;
                        try {
                            o = ETMan.getMananger().getGson().fromJson(json, BaikeActiclesList.class);
                        } catch (JsonSyntaxException e) {
                        }
                        return o;
                    }
                });
    }


    /**
     * Same request and parsing scheme as queryVideoBySelect, but it asks a different server
     * handler and sends the subscription code.
     */
    public void queryVideoBySubscription(String code, int page, final HttpModuleHandleListener httpModuleHandleListener) {
        String pullUrl = "";
        try {
            pullUrl = ("http://service.example/mobileapi/api.s") +
                    "?h=QueryVideoBySubscriptionsHandler&page=" + page + "&code=" + URLEncoder.encode(code, "utf-8");
        } catch (UnsupportedEncodingException e) {
            httpModuleHandleListener.onFail(null, null);
            return;
        }

        Object requestPost = new Object();
        super.handle(pullUrl, requestPost, httpModuleHandleListener,
                new IHttpJsonConvert() {

                    public Object convert(String json) {
                        Object o = null;
                        try {
                            o = ETMan.getMananger().getGson().fromJson(json, BaikeActiclesList.class);
                        } catch (JsonSyntaxException e) {
                        }
                        return o;
                    }
                });
    }

    /**
     * Navigation menus are stored under "video_nav_menus" after a successful parse, so loadMenus
     * can show them offline.
     */
    public void listVideoNaviMenus(final HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://service.example/mobileapi/api.s?h=QueryVideoMenuHandler";
        Map<String, String> params = new HashMap<String, String>();
        super.handle(url, params, httpModuleHandleListener,
                new IHttpJsonConvert() {

                    @SuppressWarnings("unchecked")
                    public Object convert(String json) {
                        List<NavigationMenu> acticles = new ArrayList<NavigationMenu>();
                        try {
                            Class c = NavigationMenu.class;
                            Map datas = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                            acticles = ReflectionUtil.fillMapByReflect(c, datas);
                            saveMenus(acticles);
                        } catch (Exception e) {
                        }
                        return acticles;
                    }
                });
    }

    /**
     * Gives an empty list when nothing has been saved yet.
     */
    public List<NavigationMenu> loadMenus() {
        String json = getPref("video_nav_menus", "");

        List<NavigationMenu> rs = new ArrayList<NavigationMenu>();
        if (!TextUtils.isEmpty(json)) {
            List datas = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("datas", datas);
            rs = ReflectionUtil.fillMapByReflect(NavigationMenu.class, map);
        }
        return rs;
    }

    /**
     * Runs on the caller's thread; from listVideoNaviMenus that is the converter's thread.
     */
    public void saveMenus(final List<NavigationMenu> las) {
        String data = ETMan.getMananger().getGson().toJson(las);
        savePref("video_nav_menus", data);
    }

    /**
     * The "[]" default means a first run gives an empty list. If parsing fails, the exception is
     * swallowed and signInStats keeps whatever it held.
     */
    private void loadSignStat() {
        String json = getPref("signin_stats", "[]");
        try {
            List datas = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("datas", datas);

            // The list copied into signInStats comes from this direct parse of the stored array of
            // timestamp strings.
            List<String> hses = ETMan.getMananger().getGson().fromJson(json, List.class);
            signInStats.clear();
            signInStats.addAll(hses);
        } catch (Exception e) {
        }
    }

    /**
     * Only the latest entry is checked, by comparing its TimeUtil date string with today's. For
     * example, a last sign-in at 23:50 yesterday gives a different date string, so this returns
     * false.
     */
    public boolean isTodaySignIn() {
        if (signInStats.size() < 1) {
            return false;
        }
        String today = TimeUtil.getDate(System.currentTimeMillis());
        // Long.parseLong throws if the stored entry is not a whole number.
        long time = Long.parseLong(signInStats.get(signInStats.size() - 1));
        String date = TimeUtil.getDate(time);    //上次签到时间

        if (today.equalsIgnoreCase(date)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Counts every recorded sign-in day, whether or not the days are consecutive.
     */
    public int getSignInDay() {
        return signInStats.size();
    }

    /**
     * Appends at most one timestamp per calendar day; further calls on the same day change nothing
     * and write nothing.
     */
    public void signIn() {
        String today = TimeUtil.getDate(System.currentTimeMillis());
        if (signInStats.size() < 1) {
            signInStats.add(String.valueOf(System.currentTimeMillis()));
            saveData();
        } else {
            long time = Long.parseLong(signInStats.get(signInStats.size() - 1));
            String date = TimeUtil.getDate(time);    //上次签到时间

            if (!today.equalsIgnoreCase(date)) {
                signInStats.add(String.valueOf(System.currentTimeMillis()));
                saveData();
            }
        }
    }

    /**
     * Rewrites the whole timestamp list as one JSON array under "signin_stats", which loadSignStat
     * reads.
     */
    private void saveData() {
        String data = ETMan.getMananger().getGson().toJson(signInStats);
        savePref("signin_stats", data);
    }

    class WordStat {
        @Expose
        private String word;
        @Expose
        private long time;

        public WordStat() {
        }

        public WordStat(String word, long time) {
            this.word = word;
            this.time = time;
        }

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }

    /**
     * Scans from the newest record back, stopping at the first case-insensitive match. If that
     * match is from today, its time is refreshed; if not, a new record is appended. Either way the
     * list is saved and the method returns. With no match a new record is appended. For example,
     * "apple" looked up on two days gives two records, but looked up twice on one day it gives
     * one.
     */
    public void saveWordStat(final String word) {
        for (int i = wordStats.size() - 1; i >= 0; i--) {
            WordStat hs = wordStats.get(i);
            if (word.equalsIgnoreCase(hs.getWord())) {
                String nowDate = TimeUtil.getDate(System.currentTimeMillis());
                String wDate = TimeUtil.getDate(hs.getTime());
                if (nowDate.equalsIgnoreCase(wDate)) {
                    String data = ETMan.getMananger().getGson().toJson(wordStats);
                    hs.setTime(System.currentTimeMillis());
                    savePref("wordbook_wordstats", data);
                } else {
                    wordStats.add(new WordStat(word, System.currentTimeMillis()));
                    String data = ETMan.getMananger().getGson().toJson(wordStats);
                    savePref("wordbook_wordstats", data);
                }
                return;
            }
        }

        wordStats.add(new WordStat(word, System.currentTimeMillis()));
        String data = ETMan.getMananger().getGson().toJson(wordStats);
        savePref("wordbook_wordstats", data);
    }

    /**
     * Uses the same "datas" wrapping as the cache loaders to rebuild WordStat objects. On failure
     * the exception is swallowed and the in-memory list is left as it was.
     */
    private void loadWordStats() {
        String json = getPref("wordbook_wordstats", "[]");
        try {
            List datas = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("datas", datas);

            List<WordStat> hses = ReflectionUtil.fillMapByReflect(WordStat.class, map);
            wordStats.clear();
            wordStats.addAll(hses);
        } catch (Exception e) {
        }
    }

    /**
     * Walks the records newest first and counts lookups per date, but only for the first seven
     * distinct dates it meets; the loop stops when an eighth date appears. Those counts are then
     * laid over the last seven calendar days ending today, and days with no records get 0.
     */
    public Map<String, Object> listRecentWordStats() {
        Map<String, Object> results = new HashMap<String, Object>();
        Map<String, Integer> tempResults = new HashMap<String, Integer>();

        Set<String> limitDatas = new HashSet<String>();
        for (int i = wordStats.size() - 1; i >= 0; i--) {
            WordStat hs = wordStats.get(i);
            String date = TimeUtil.getDate(hs.getTime());
            if (!limitDatas.contains(date)) {
                if (limitDatas.size() >= 7) {
                    break;
                }
                limitDatas.add(date);
            }
            Integer num = tempResults.get(date);
            if (num == null) {
                num = 1;
            } else {
                num += 1;
            }
            tempResults.put(date, num);
        }

        long now = System.currentTimeMillis();
        for (int i = 0; i < 7; i++) {
            // The offset is computed in int arithmetic; the largest, 6 × 86,400,000 = 518,400,000
            // ms, still fits in an int.
            String d = TimeUtil.getDate(now - i * 1000 * 3600 * 24);
            Integer num = tempResults.get(d);
            if (num == null) {
                num = 0;
            }
            // Keys run from "6" for today down to "0" for six days ago. For example, three lookups
            // today and one two days ago give "6"=3, "5"=0, "4"=1, and 0 for the rest.
            results.put(String.valueOf(6 - i), num);
        }
        return results;
    }
}
