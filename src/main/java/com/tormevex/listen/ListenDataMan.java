/*
 * Keeps the listening feature's local state and server queries in one place: favourite and
 * downloaded article ids, listen history, play mode and switch preferences, an on-disk article
 * cache, and HTTP list lookups. getListenDataMan creates the single instance and fills the three
 * static lists from preferences once. Each mutator changes the in-memory list first, then writes
 * the whole list back as JSON under its preference key; favourite and download changes then post
 * the full id list to the server. Network methods pass a URL and a converter to the inherited
 * handle, and the converters turn the JSON into typed lists, some also caching what they parsed.
 */
package com.tormevex.listen;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.tormevex.base.ETApplication;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.EncryptUtil;
import com.tormevex.base.util.NumberUtil;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.ListenCategoryItem;
import com.tormevex.ebase.data.ListenMenu;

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
 * Every method works on the static lists and the inherited preference store, so all callers share
 * one state through getListenDataMan.
 */
public class ListenDataMan extends SuperDataMan {


    /**
     * Created lazily by getListenDataMan and never replaced.
     */
    private static ListenDataMan listenDataMan;

    private ListenDataMan() {

    }

    /**
     * Ids are held as strings built with String.valueOf(getId()), so contains and remove match by
     * string equality; each list is stored as a JSON array under its own preference key.
     */
    private static List<String> favorListens = new ArrayList<>();
    private static List<String> downloadListens = new ArrayList<>();
    /**
     * Kept in insertion order, one entry per id, stamped when that id was first recorded;
     * listRecentListenDay relies on this order when it walks from the end.
     */
    private static List<HistoryStat> totalHistoryListens = new ArrayList<>();

    /**
     * Synchronized so only one instance is built; the three loads run only on that first call, and
     * later calls never re-read preferences.
     */
    public static synchronized ListenDataMan getListenDataMan() {
        if (listenDataMan == null) {
            listenDataMan = new ListenDataMan();
            listenDataMan.loadFavorListens();
            listenDataMan.loadDownloadListens();
            listenDataMan.loadHistoryListens();
        }
        return listenDataMan;
    }

    private void loadDownloadListens() {
        // Defaults to an empty JSON array so a fresh install parses to an empty list rather than
        // failing.
        String json = getPref("listen_article_downloads", "[]");
        try {
            // Any parse or cast failure is swallowed and leaves downloadListens as it was; ids
            // already present are not added twice.
            List<String> fListens = ETMan.getMananger().getGson().fromJson(json, List.class);
            for (String s : fListens) {
                if (!downloadListens.contains(s))
                    downloadListens.add(s);
            }
        } catch (Exception e) {
        }
    }

    public int getDownloadListenSize() {
        return downloadListens.size();
    }

    /**
     * Reports one article's file size in decimal megabytes by dividing by 1000 twice, e.g.
     * 2,500,000 bytes gives 2.5 before NumberUtil.getDiskSize formats it; a missing or empty file
     * yields an empty string rather than "0MB".
     */
    public String getDownloadListenDiskSizeStr(ListenActicle la) {
        double size = 0;
        File file = new File(FileDownload.getFile(la.getMp3path()));
        if (file.exists()) {
            size += file.length();
        }

        //单位M
        size = size / 1000.0 / 1000.0;
        String s = size == 0 ? "" : NumberUtil.getDiskSize(size) + "MB";
        return s;
    }


    /**
     * Sums the files of every downloaded article that still has a stored record; unlike the
     * single-article form it always appends "MB", even when the total is zero.
     */
    public String getDownloadListenDiskSizeStr() {
        List<ListenActicle> las = listDownloadListen();
        double size = 0;
        for (ListenActicle la : las) {
            String file = FileDownload.getFile(la.getMp3path());
            File file1 = new File(file);
            if (file1.exists()) {
                size += file1.length();
            }
        }

        //单位M
        size = size / 1000.0 / 1000.0;
        String s = NumberUtil.getDiskSize(size) + "";
        return s + "MB";
    }

    public boolean containDownloadListen(ListenActicle la) {
        // Matches on the string form of the id, the same form the list stores.
        return downloadListens.contains(String.valueOf(la.getId()));
    }

    /**
     * Adds the id only if absent, then writes the article's JSON under its
     * "listen_article_favor_<id>" key, because listDownloadListen rebuilds downloads from that
     * key; without it the download would not be listed. The server sync runs last, with the
     * updated list.
     */
    public void saveDownloadListen(ListenActicle la) {
        if (!containDownloadListen(la)) {
            downloadListens.add(String.valueOf(la.getId()));
        }
        String data = ETMan.getMananger().getGson().toJson(downloadListens);
        savePref("listen_article_downloads", data);
        saveFavorListenActicle(la);
        transferDownloadListens();
    }


    /**
     * Drops only the id; the per-article record is left in place, since favourites read the same
     * key.
     */
    public void removeDownloadListen(ListenActicle la) {
        downloadListens.remove(String.valueOf(la.getId()));
        String data = ETMan.getMananger().getGson().toJson(downloadListens);
        savePref("listen_article_downloads", data);
    }

    /**
     * Clears ids only; article records and the audio files on disk stay.
     */
    public void removeAllDownloadListen() {
        downloadListens.clear();
        String data = ETMan.getMananger().getGson().toJson(downloadListens);
        savePref("listen_article_downloads", data);
    }

    /**
     * Rebuilds each article from its per-id record and inserts at index 0, so the most recently
     * added id comes first; ids whose record is missing are skipped because Gson returns null for
     * empty input, and malformed records are skipped by the catch.
     */
    public List<ListenActicle> listDownloadListen() {
        List<ListenActicle> las = new ArrayList<>();
        for (String lg : downloadListens) {
            try {
                String json = getPref("listen_article_favor_" + lg, "");
                ListenActicle la = ETMan.getMananger().getGson().fromJson(json, ListenActicle.class);
                if (la != null) {
                    las.add(0, la);
                }
            } catch (JsonSyntaxException je) {
            }
        }
        return las;
    }

    private void loadFavorListens() {
        // Same loading rules as loadDownloadListens: empty array by default, duplicates skipped,
        // failures ignored.
        String json = getPref("listen_article_favor", "[]");
        try {
            List<String> fListens = ETMan.getMananger().getGson().fromJson(json, List.class);
            for (String s : fListens) {
                if (!favorListens.contains(s))
                    favorListens.add(s);
            }
        } catch (Exception e) {
        }
    }

    public int getFavorSize() {
        return favorListens.size();
    }

    /**
     * Also deletes the per-article record; that key is shared with the download list, so
     * listDownloadListen skips this article afterwards too.
     */
    public void removeFavor(ListenActicle la) {
            SuperDataMan.removePref("listen_article_favor_" + la.getId());
            favorListens.remove(String.valueOf(la.getId()));
            String data = ETMan.getMananger().getGson().toJson(favorListens);
            savePref("listen_article_favor", data);
            transferFavorListens();
    }

    public boolean containFavor(ListenActicle la) {
        return favorListens.contains(String.valueOf(la.getId()));
    }

    /**
     * Flips membership and persists the list; the article record is rewritten in both directions,
     * so after a toggle-off it remains stored unlike removeFavor.
     */
    public void toggleFavor(ListenActicle la) {
        if (containFavor(la)) {
            favorListens.remove(String.valueOf(la.getId()));
        } else {
            favorListens.add(String.valueOf(la.getId()));
        }
        String data = ETMan.getMananger().getGson().toJson(favorListens);
        savePref("listen_article_favor", data);

        saveFavorListenActicle(la);
        transferFavorListens();
    }

    /**
     * Same reconstruction and newest-first order as listDownloadListen, reading the same per-id
     * keys.
     */
    public List<ListenActicle> listFavors() {
        List<ListenActicle> las = new ArrayList<>();
        for (String lg : favorListens) {
            try {
                String json = getPref("listen_article_favor_" + lg, "");
                ListenActicle la = ETMan.getMananger().getGson().fromJson(json, ListenActicle.class);
                if (la != null) {
                    las.add(0, la);
                }
            } catch (JsonSyntaxException je) {
            }
        }
        return las;
    }

    /**
     * 切换播放模式
     */
    public int changePlayModelAndTip() {
        // Cycles 0 → 1 → 2 → 0; since the stored default is 1, the first call on a fresh install
        // switches to mode 2.
        int playModel = getPlayModel();
        playModel++;
        playModel = playModel % 3;
        savePref("listen_article_playmodel", playModel);

        // Shows a toast naming the new mode, one message per value.
        if (playModel == 0)
            ToastUtils.show("切换到单曲循环模式");
        else if (playModel == 1)
            ToastUtils.show("切换到列表循环模式");
        else if (playModel == 2)
            ToastUtils.show("切换到随机播放模式");

        return playModel;
    }

    public int getPlayModel() {
        return getPref("listen_article_playmodel", 1);
    }

    /**
     * Builds the play model for the stored mode; 0, 1 and 2 choose SingleCicyleListenPlayModel,
     * CicyleListenPlayModel and RandomListenPlayModel, and any other stored value falls back to
     * SingleCicyleListenPlayModel.
     */
    public ListenPlayModel getCurrentPlayModel(ListenActicle la, List<ListenActicle> las) {
        int playModel = getPlayModel();
        return playModel == 0 ? new SingleCicyleListenPlayModel(la, las) : (playModel == 1 ? new CicyleListenPlayModel(la, las) : (playModel == 2 ? new RandomListenPlayModel(la, las) : new SingleCicyleListenPlayModel(la, las)));
    }

    /**
     * Stores the full article JSON under "listen_article_favor_<id>", the record both listFavors
     * and listDownloadListen read back.
     */
    private void saveFavorListenActicle(ListenActicle la) {
        String data = ETMan.getMananger().getGson().toJson(la);
        savePref("listen_article_favor_" + la.getId(), data);
    }

    /**
     * Root of the article text cache; isExistFile and getFile spell out the same directory as a
     * literal, so a change here has to be made there as well.
     */
    public static final String LISTEN_PATH = "/sdcard/tatatimes/duoting/listen";

    /**
     * Creates the cache directory and any missing parents before a read or write.
     */
    private void checkCacheBase() {
        String bookPath = LISTEN_PATH;
        File dir = new File(bookPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Deletes only the directory's direct entries; File.delete leaves non-empty subdirectories in
     * place.
     */
    public void deleteCache() {
        String path = LISTEN_PATH;
        File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File f : files) {
                f.delete();
            }
        }

    }

    public static boolean isExistFile(String fileName) {
        String path = "/sdcard/tatatimes/duoting/listen/" + fileName;
        File dir = new File(path);
        return dir.exists();
    }

    /**
     * Only joins the cache directory and the name; it neither checks nor creates the file.
     */
    public static String getFile(String fileName) {
        String path = "/sdcard/tatatimes/duoting/listen/" + fileName;
        return path;
    }

    /**
     * Serialises on a background thread so the caller is not blocked by file IO; articles that are
     * null or have no content are not cached.
     */
    public void saveCacheListenActicle(final ListenActicle la) {
        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
            @Override
            public void background() {
                if (la == null || la.getContent() == null)
                    return;
                checkCacheBase();
                // Files are named listen_<id>.txt, the same name getCacheListenActicle reads.
                String fileName = "listen_" + la.getId() + ".txt";
                String path = getFile(fileName);

                String content = ETMan.getMananger().getGson().toJson(la);

                FileUtil.writeFileString(content, path);
            }
        });
    }

    /**
     * Reads synchronously on the caller's thread and returns null when the file is absent or its
     * JSON cannot be parsed.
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
     * Each list method hands a URL, parameters, the caller's listener and a converter to the
     * inherited handle; the converter's return value is what the listener receives.
     */
    public void listTopics(HttpModuleHandleListener httpModuleHandleListener){
        String url = "http://listen-api.example/api/api.s?&h=QueryRadioTopicHandler";
        Map<String, String> params = new HashMap<>();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                // Starts with an empty list so any parse failure still returns a list rather than
                // null.
                List<Topic> datas = new ArrayList<>();
                try {
                    datas = ReflectionUtil.fillMapByReflect(Topic.class,
                            ETMan.getMananger().getGson().fromJson(json, HashMap.class));

                } catch (Exception e) {
                }

                return datas;
            }
        });
    }

    /**
     * The parsed daily list is also written to preferences so loadDailyCache can show it without a
     * network call; it is saved only when parsing succeeds.
     */
    public void listDailyActicle(HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://listen-api.example/api/api.s?h=QueryListenDailyActicleHandler";
        Map<String, String> params = new HashMap<>();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<ListenActicle> acticles = new ArrayList<>();
                try {
                    acticles = ReflectionUtil.fillMapByReflect(ListenActicle.class,
                            ETMan.getMananger().getGson().fromJson(json, HashMap.class));

                    saveDailyCache(acticles);
                } catch (Exception e) {
                }

                return acticles;
            }
        });
    }

    /**
     * Same flow as listDailyActicle, cached under a separate key read by loadRadioDailyCache.
     */
    public void listDailyRadioActicle(HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://listen-api.example/api/api.s?h=QueryListenRadioDailyActicleHandler";
        Map<String, String> params = new HashMap<>();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<ListenActicle> acticles = new ArrayList<>();
                try {
                    acticles = ReflectionUtil.fillMapByReflect(ListenActicle.class,
                            ETMan.getMananger().getGson().fromJson(json, HashMap.class));

                    saveRadioDailyCache(acticles);
                } catch (Exception e) {
                }

                return acticles;
            }
        });
    }

    /**
     * topicCode and page are appended to the query string as given; a JSON parse failure returns
     * an empty list, while fillMapByReflect runs outside the try, so its exceptions reach handle.
     */
    public void listActicleByTopic(String topicCode, final int page, HttpModuleHandleListener httpModuleHandleListener){
        String url = "http://listen-api.example/api/api.s?code="+topicCode+"&page="+page+"&h=QueryTopicListenHandler";
        Map<String, String> params = new HashMap<>();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                Map resultMap;
                try {
                    resultMap = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                } catch (Exception e) {
                    return new ArrayList<>();
                }

                return ReflectionUtil.fillMapByReflect(ListenActicle.class, resultMap);
            }
        });
    }

    /**
     * Besides returning the articles, caches them per menu and, when the response's "data" object
     * yields a menu with a non-empty name, caches that menu too; any exception makes the converter
     * return an empty list, though a cache write that already ran stays.
     */
    public void listActicleByMenu(final long menuId, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://listen-api.example/api/api.s?menuId=" + menuId + "&h=QueryListenActicleHandler";
        Map<String, String> params = new HashMap<>();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<ListenActicle> acticles = new ArrayList<>();
                try {
                    Map<String, Object> resultMap = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = ReflectionUtil.fillMapByReflect(ListenActicle.class, resultMap);
                    Map<String, Object> data = (Map<String, Object>) resultMap.get("data");
                    // Called through getListenDataMan because this runs inside the anonymous
                    // converter; it returns this same singleton.
                    getListenDataMan().saveCacheByMenu(menuId, acticles);
                    ListenMenu acticle = (ListenMenu) ReflectionUtil.fillObjectByReflect(ListenMenu.class, data);
                    if (acticle != null && !TextUtils.isEmpty(acticle.getMenuName()))
                        saveListenMenu(menuId, acticle);
                } catch (Exception e) {
                    acticles = new ArrayList<>();
                }

                return acticles;
            }
        });
    }

    /**
     * The keyword is URL-encoded as UTF-8 and sent as the "k" parameter; if encoding throws, the
     * request goes out without it.
     */
    public void listActicleByKeyword(String keyword, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://listen-api.example/api/api.s?h=QueryListenActicleByKeywordHandler";
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        try {
            nameValuePairs.add(new BasicNameValuePair("k", URLEncoder.encode(keyword, "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }

        handle(url, nameValuePairs, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                Map resultMap;
                try {
                    resultMap = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                } catch (Exception e) {
                    return new ArrayList<>();
                }

                return ReflectionUtil.fillMapByReflect(ListenActicle.class, resultMap);
            }
        });
    }

    /**
     * Same as listActicleByKeyword but asks the radio keyword handler.
     */
    public void listRadioActicleByKeyword(String keyword, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://listen-api.example/api/api.s?h=QueryListenRadioActicleByKeywordHandler";
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        try {
            nameValuePairs.add(new BasicNameValuePair("k", URLEncoder.encode(keyword, "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }

        handle(url, nameValuePairs, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                Map resultMap;
                try {
                    resultMap = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                } catch (Exception e) {
                    return new ArrayList<>();
                }

                return ReflectionUtil.fillMapByReflect(ListenActicle.class, resultMap);
            }
        });
    }

    /**
     * Cache-first: when the cached file parses, has content and its id is at least 3, the
     * listener's onComplete is called synchronously with the id as input and no request is made;
     * otherwise the article is fetched.
     */
    public void listArticle(Long id, HttpModuleHandleListener httpModuleHandleListener) {
        ListenActicle la = getCacheListenActicle(id);
        if (la == null || la.getContent() == null || la.getId() < 3)
            la = null;

        if (la != null) {
            httpModuleHandleListener.onComplete(id, la);
        } else {
            String url = "http://listen-api.example/api/api.s?id=" + id + "&h=QueryDetailListenActicleHandler";
            Map<String, String> params = new HashMap<>();

            handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
                @Override
                public Object convert(String json) {
                    ListenActicle acticle = null;
                    try {
                        Map<String, Object> resultMap = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                        Map<String, Object> data = (Map<String, Object>) resultMap.get("data");
                        // The detail response carries one article under "data", not a list.
                        acticle = (ListenActicle) ReflectionUtil.fillObjectByReflect(ListenActicle.class, data);
                        if (!TextUtils.isEmpty(acticle.getContent())) {
                            // Content arrives Base64-encoded and encrypted; it is decoded and
                            // decrypted before caching, so later cache hits return plain content.
                            String content = EncryptUtil.decrypt(EncryptUtil.decodeBase64(acticle.getContent()));
                            acticle.setContent(content);
                        }

                        // Caching the decrypted article is what lets the next call for this id
                        // skip the network.
                        if (acticle != null)
                            saveCacheListenActicle(acticle);
                    } catch (Exception e) {
                        acticle = null;
                    }

                    return acticle;
                }
            });
        }
    }

    /**
     * Wraps the stored array in a map under "datas", the shape passed to fillMapByReflect here, so
     * cached and parsed lists are built the same way; an empty preference gives an empty list,
     * while malformed JSON is not caught and throws.
     */
    public List<ListenActicle> loadDailyCache() {
        String json = getPref("listen_article_daily", "");
        List<ListenActicle> acticles;
        if (TextUtils.isEmpty(json)) {
            acticles = new ArrayList<>();
        } else {
            List data = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> datas = new HashMap<>();
            datas.put("datas", data);
            acticles = ReflectionUtil.fillMapByReflect(ListenActicle.class, datas);
        }

        return acticles;
    }

    /**
     * Same as loadDailyCache for the radio list's key.
     */
    public List<ListenActicle> loadRadioDailyCache() {
        String json = getPref("listenradio_article_daily", "");
        List<ListenActicle> acticles;
        if (TextUtils.isEmpty(json)) {
            acticles = new ArrayList<>();
        } else {
            List data = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> datas = new HashMap<>();
            datas.put("datas", data);
            acticles = ReflectionUtil.fillMapByReflect(ListenActicle.class, datas);
        }

        return acticles;
    }

    public void saveDailyCache(List<ListenActicle> las) {
        String data = ETMan.getMananger().getGson().toJson(las);
        savePref("listen_article_daily", data);
    }

    public void saveRadioDailyCache(List<ListenActicle> las) {
        String data = ETMan.getMananger().getGson().toJson(las);
        savePref("listenradio_article_daily", data);
    }

    /**
     * Takes the id as a String while saveCacheByMenu takes a Long; both build the key by
     * concatenation, so menu 5L saved is found by loading "5".
     */
    public List<ListenActicle> loadCacheByMenu(String menuId) {
        String json = getPref("listen_article_bymenu_" + menuId, "");
        List<ListenActicle> acticles;
        if (TextUtils.isEmpty(json)) {
            acticles = new ArrayList<>();
        } else {
            List data = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> datas = new HashMap<>();
            datas.put("datas", data);
            acticles = ReflectionUtil.fillMapByReflect(ListenActicle.class, datas);
        }

        return acticles;
    }

    public void saveCacheByMenu(Long menuId, List<ListenActicle> articles) {
        String data = ETMan.getMananger().getGson().toJson(articles);
        savePref("listen_article_bymenu_" + menuId, data);
    }

    /**
     * Returns null when nothing has been stored for the menu.
     */
    public ListenMenu loadListenMenu(Long menuId) {
        String json = getPref("listen_menu_" + menuId, "");
        if (TextUtils.isEmpty(json))
            return null;
        else
            return ETMan.getMananger().getGson().fromJson(json, ListenMenu.class);
    }

    public void saveListenMenu(Long menuId, ListenMenu menu) {
        String data = ETMan.getMananger().getGson().toJson(menu);
        savePref("listen_menu_" + menuId, data);
    }

    /**
     * All three writes run on a background thread; the history entry is added only the first time
     * this id is listened to.
     */
    public void saveLastListenActicle(final ListenActicle la) {
        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
            @Override
            public void background() {
                String data = ETMan.getMananger().getGson().toJson(la);
                savePref("listen_article_last", data);
                RecentDataMan.getDataMan().saveListenRecent();
                saveHistoryListenStat(String.valueOf(la.getId()));
            }
        });
    }

    /**
     * Returns null both when nothing is stored and when the stored JSON is malformed.
     */
    public ListenActicle getLastListenActicle() {
        String json = getPref("listen_article_last", "");
        if (TextUtils.isEmpty(json))
            return null;
        else
            try {
                return ETMan.getMananger().getGson().fromJson(json, ListenActicle.class);
            } catch (JsonSyntaxException je) {
                return null;
            }
    }

    /**
     * String.valueOf turns a null category into the text "null" before encoding, so the request is
     * still sent.
     */
    public void listMenu(String categoryName, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://listen-api.example/api/api.s?h=QueryListenMenuHandler";
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        try {
            nameValuePairs.add(new BasicNameValuePair("category", URLEncoder.encode(String.valueOf(categoryName), "utf-8")));
        } catch (Exception e) {
        }
        handle(url, nameValuePairs, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<ListenMenu> menus = new ArrayList<>();
                try {
                    menus = ReflectionUtil.fillMapByReflect(ListenMenu.class,
                            ETMan.getMananger().getGson().fromJson(json, HashMap.class));
                } catch (Exception e) {
                }

                return menus;
            }
        });
    }

    /**
     * Sends only when connected; there is no retry, so a change made offline reaches the server
     * only with the next sync. Ids are joined with a trailing comma, e.g. ids 12 and 7 give
     * "12,7," before URL encoding.
     */
    public void transferFavorListens() {
        if (AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            String url = "http://listen-api.example/api/api.s?h=UKeepHandler&type=" + "listen_favor";
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            try {
                StringBuilder sb = new StringBuilder("");
                for (String s : favorListens) {
                    sb.append(s).append(",");
                }
                nameValuePairs.add(new BasicNameValuePair("values", URLEncoder.encode(String.valueOf(sb.toString()), "utf-8")));
            } catch (Exception e) {
            }
            // Both outcomes are ignored and the converter discards the response body.
            handle(url, nameValuePairs, new HttpModuleHandleListener() {
                @Override
                public void onComplete(Object input, Object datas) {
                }

                @Override
                public void onFail(Object input, String msg) {
                }

            }, new IHttpJsonConvert() {
                @Override
                public Object convert(String json) {
                    Map<String, Object> results = new HashMap<String, Object>();
                    return results;
                }
            });
        }
    }

    /**
     * Same sync as transferFavorListens for the download ids, sent with type listen_download.
     */
    public void transferDownloadListens() {
        if (AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            String url = "http://listen-api.example/api/api.s?h=UKeepHandler&type=" + "listen_download";
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            try {
                StringBuilder sb = new StringBuilder("");
                for (String s : downloadListens) {
                    sb.append(s).append(",");
                }
                nameValuePairs.add(new BasicNameValuePair("values", URLEncoder.encode(String.valueOf(sb.toString()), "utf-8")));
            } catch (UnsupportedEncodingException e) {
            }
            handle(url, nameValuePairs, new HttpModuleHandleListener() {
                @Override
                public void onComplete(Object input, Object datas) {
                }

                @Override
                public void onFail(Object input, String msg) {
                }
            }, new IHttpJsonConvert() {
                @Override
                public Object convert(String json) {
                    Map<String, Object> results = new HashMap<String, Object>();
                    return results;
                }
            });
        }
    }

    /**
     * Index queries below differ only in handler and element type; each returns an empty list when
     * parsing fails.
     */
    public void listIndex(HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://listen-api.example/api/api.s?&h=QueryListenMenuIndexHandler";
        Map<String, String> params = new HashMap<>();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<ListenMenu> datas = new ArrayList<>();
                try {
                    datas = ReflectionUtil.fillMapByReflect(ListenMenu.class,
                            ETMan.getMananger().getGson().fromJson(json, HashMap.class));

                } catch (Exception e) {
                }

                return datas;
            }
        });
    }

    public void listRadioMenuIndex(HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://listen-api.example/api/api.s?&h=QueryListenRadioMenuIndexHandler";
        Map<String, String> params = new HashMap<>();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<ListenMenu> datas = new ArrayList<>();
                try {
                    datas = ReflectionUtil.fillMapByReflect(ListenMenu.class,
                            ETMan.getMananger().getGson().fromJson(json, HashMap.class));

                } catch (Exception e) {
                }

                return datas;
            }
        });
    }

    /**
     * Parses the response into ListenCategoryItem rather than ListenMenu.
     */
    public void listXiaoXueCategoryIndex(HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://listen-api.example/api/api.s?&h=QueryXiaoxueListenCategoryIndexHandler";
        Map<String, String> params = new HashMap<>();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<ListenCategoryItem> datas = new ArrayList<>();
                try {
                    datas = ReflectionUtil.fillMapByReflect(ListenCategoryItem.class,
                            ETMan.getMananger().getGson().fromJson(json, HashMap.class));

                } catch (Exception e) {
                }

                return datas;
            }
        });
    }

    public void listCategoryIndex(HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://listen-api.example/api/api.s?&h=QueryListenCategoryIndexHandler";
        Map<String, String> params = new HashMap<>();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<ListenCategoryItem> datas = new ArrayList<>();
                try {
                    datas = ReflectionUtil.fillMapByReflect(ListenCategoryItem.class,
                            ETMan.getMananger().getGson().fromJson(json, HashMap.class));

                } catch (Exception e) {
                }

                return datas;
            }
        });
    }

    public void listListenFmCategoryIndex(HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://listen-api.example/api/api.s?&h=QueryListenFmCategoryIndexHandler";
        Map<String, String> params = new HashMap<>();
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<ListenCategoryItem> datas = new ArrayList<>();
                try {
                    datas = ReflectionUtil.fillMapByReflect(ListenCategoryItem.class,
                            ETMan.getMananger().getGson().fromJson(json, HashMap.class));

                } catch (Exception e) {
                }

                return datas;
            }
        });
    }

    /**
     * One listen-history entry: the article id and the time in milliseconds when it was first
     * recorded; the no-argument constructor and setters let it be filled by reflection in
     * loadHistoryListens.
     */
    static class HistoryStat {
        @Expose
        public String id;
        @Expose
        public long time;

        public HistoryStat() {
        }

        public HistoryStat(String id, long time) {
            this.id = id;
            this.time = time;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }

    /**
     * Records only the first listen of an id, compared case-insensitively; later listens do not
     * update its time, and each new entry rewrites the whole history array.
     */
    public void saveHistoryListenStat(String id) {
        for (HistoryStat hs : totalHistoryListens) {
            if (hs.getId().equalsIgnoreCase(id)) {
                return;
            }
        }
        totalHistoryListens.add(new HistoryStat(id, System.currentTimeMillis()));
        String data = ETMan.getMananger().getGson().toJson(totalHistoryListens);
        savePref("listen_article_total_history", data);
    }

    /**
     * Replaces the in-memory history wholesale; on any failure the existing list is kept.
     */
    private void loadHistoryListens() {
        try {
            String json = getPref("listen_article_total_history", "[]");
            List data = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> datas = new HashMap<>();
            datas.put("datas", data);
            List<HistoryStat> hses = ReflectionUtil.fillMapByReflect(HistoryStat.class, datas);
            totalHistoryListens.clear();
            totalHistoryListens.addAll(hses);
        } catch (Exception e) {
        }
    }

    public int getTotalHistorySize() {
        return totalHistoryListens.size();
    }

    /**
     * Counts distinct calendar dates as formatted by TimeUtil.getDate, so three entries on one day
     * count once.
     */
    public int getTotalReadDay() {
        Set<String> readDay = new HashSet<>();
        for (HistoryStat hs : totalHistoryListens) {
            long time = hs.getTime();
            String date = TimeUtil.getDate(time);
            readDay.add(date);
        }
        return readDay.size();
    }

    /**
     * Returns listen counts for the last seven calendar days keyed "0" to "6", with "6" for today.
     */
    public Map<String, Object> listRecentListenDay() {
        Map<String, Object> results = new HashMap<String, Object>();

        Map<String, Integer> tempResults = new HashMap<String, Integer>();
        Set<String> limitDatas = new HashSet<>();

        // Walks from newest to oldest, counting per date, and stops once an eighth distinct date
        // appears; counts for dates outside the last seven days are gathered but not reported.
        for (int i = totalHistoryListens.size() - 1; i >= 0; i--) {
            HistoryStat hs = totalHistoryListens.get(i);
            String date = TimeUtil.getDate(hs.getTime());

            if (!limitDatas.contains(date)) {
                if (limitDatas.size() >= 7) {
                    break;
                }
                limitDatas.add(date);
            }

            Integer num = tempResults.get(date);
            if (num == null)
                num = 1;
            else num++;
            tempResults.put(date, num);
        }

        long now = System.currentTimeMillis();
        // Keys run backwards from today: i = 0 gives today under "6" and i = 6 gives six days ago
        // under "0"; days with no entries report 0. The largest product, 6 × 86400000 =
        // 518,400,000, still fits in an int.
        for (int i = 0; i < 7; i++) {
            String d = TimeUtil.getDate(now - 86400000 * i);
            Integer num = tempResults.get(d);
            if (num == null)
                num = 0;
            results.put(String.valueOf(6 - i), num);
        }

        return results;
    }

    /**
     * Defaults to on when never set; the two switches below default to on as well.
     */
    public boolean isCatchSwitch() {
        return getPref("listen_play_catch_switch", true);
    }

    public void setCatchSwitch(boolean flag) {
        savePref("listen_play_catch_switch", flag);
    }

    /**
     * 是否播放中文翻译
     */
    public boolean isChineseSwitch() {
        return  getPref("listen_play_chinese_switch", true);
    }

    public void setChineseSwitch(boolean flag) {
        savePref("listen_play_chinese_switch", flag);
    }
    /**
     * 是否开启屏幕长亮设置
     */
    public boolean isScreenLight() {
        return  getPref("listen_play_screen_light_switch", true);
    }

    public void setScreenLight(boolean flag) {
        savePref("listen_play_screen_light_switch", flag);
    }
}
