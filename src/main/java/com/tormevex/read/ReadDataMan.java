/*
 * Keeps the reader's favorites, reading history, per-day reading statistics and looked-up words in
 * shared preferences as JSON, and fetches article lists and details from the reader API through
 * the inherited handle method. A single lazily created instance loads the favorite ids, history
 * ids, history stats and word stats into static lists once. Every later change edits a list and
 * rewrites its whole JSON pref. Favorites and history store an id list under one key, with each
 * article's JSON under that key plus "_" and the id. Network results are turned into objects by
 * IHttpJsonConvert callbacks, which also write the matching caches.
 */
package com.tormevex.read;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.tormevex.base.ETApplication;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.ebase.data.ReadActicle;
import com.tormevex.ebase.data.ReadCategory;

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

public class ReadDataMan extends SuperDataMan {

    /**
     * Created on the first getReadDataMan call. Later calls return the same object.
     */
    private static ReadDataMan readDataMan;

    /**
     * Article ids as strings, in the order they were favorited. Mirrors the "read_article_favor"
     * pref.
     */
    private static List<String> favorReads = new ArrayList<String>();
    /**
     * Article ids as strings, oldest read first. Re-reading an article moves its id to the end.
     */
    private static List<String> historyReads = new ArrayList<String>();
    /**
     * One entry per article id from saveHistoryReadArticleStat, in order of first read. The
     * recent-day reports rely on that time order.
     */
    private static List<HistoryStat> totalHistoryReads = new ArrayList<HistoryStat>();
    /**
     * One entry per word lookup per day, appended in time order.
     */
    private static List<WordStat> wordStats = new ArrayList<WordStat>();

    private ReadDataMan() {
    }

    /**
     * Synchronized, so two threads calling at once cannot both build and load the singleton. The
     * three loads run only when the instance is created.
     */
    public synchronized static ReadDataMan getReadDataMan() {
        if (readDataMan == null) {
            readDataMan = new ReadDataMan();
            readDataMan.loadFavorReads();
            readDataMan.loadHistoryReads();
            readDataMan.loadWordStats();
        }

        return readDataMan;
    }

    /**
     * Drops both the stored article JSON and the id from the favorite list. removeFavor below
     * drops only the id and leaves the article JSON pref behind.
     */
    public void removeFavorViews(ReadActicle la) {
        SuperDataMan.removePref("read_article_favor_" + la.getId());
        favorReads.remove(String.valueOf(la.getId()));
        String data = ETMan.getMananger().getGson().toJson(favorReads);
        savePref("read_article_favor", data);
    }

    /**
     * A cached article counts as a hit only if its content is non-empty and its id is at least 3.
     * Otherwise the detail is fetched and the listener is completed by handle with whatever
     * convert returns.
     */
    public void listReadArticle(Long id, HttpModuleHandleListener httpModuleHandleListener) {
        ReadActicle la = getCacheReadActicle(id);
        if (la != null && !TextUtils.isEmpty(la.getContent()) && la.getId() >= 3L) {
            httpModuleHandleListener.onComplete(id, la);

        } else {
            Map<String, String> params = new HashMap();
            handle("http://reader-api.example/api/api.s?id=" + id + "&h=QueryReadDetailActicleHandler", params, httpModuleHandleListener, new IHttpJsonConvert() {
                @Override
                public Object convert(String json) {
                    ReadActicle acticle = null;
                    try {
                        Class<ReadActicle> c = ReadActicle.class;
                        // The response is parsed as a generic map, and only its "data" sub-map is
                        // filled into a ReadActicle. A missing or non-map "data" ends in the
                        // catch.
                        Map data = (Map) ((Map) ETMan.getMananger().getGson().fromJson(json, HashMap.class)).get("data");
                        acticle = (ReadActicle) ReflectionUtil.fillObjectByReflect(c, data);
                        // Only articles with content are cached, so a content-less reply is
                        // fetched again next time rather than served from the cache.
                        if (acticle != null && !TextUtils.isEmpty(acticle.getContent())) {
                            saveCacheReadActicle(acticle);
                        }
                    } catch (Exception e) {
                        // Any parse or reflection failure hands null to the listener instead of
                        // throwing.
                        acticle = null;
                    }
                    return acticle;
                }
            });
        }
    }

    /**
     * An empty day is sent to the server as testDay=0 but cached under an empty suffix, so that
     * result lands in plain "read_article_daily_duokan". A non-empty day has its dashes stripped
     * in the URL only; the cache key keeps them.
     */
    public void listDuoKanReadArticle(String day, HttpModuleHandleListener httpModuleHandleListener) {
        Map<String, String> params = new HashMap();

        String inputDay = day;
        if (TextUtils.isEmpty(day)) {
            day = "0";
            inputDay = "";
        }

        final String fDay = inputDay;
        handle("http://reader-api.example/api/api.s?h=QueryDuokanIndexHandler&level=cet&testDay=" + day.replace("-", ""), params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List list = null;
                try {
                    // The list starts empty, so a failure while parsing returns an empty list. A
                    // failure while saving returns the filled list, uncached.
                    list = new ArrayList();
                    Class<ReadActicle> c = ReadActicle.class;
                    Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    list = ReflectionUtil.fillMapByReflect(c, result);
                    saveDuoKanDailyCache(fDay, list);
                } catch (Exception e) {

                }
                return list;
            }
        });
    }

    /**
     * Reads the list saved by saveDuoKanDailyCache for the same day string. An unset pref gives an
     * empty list. This method has no try, so malformed JSON makes Gson throw to the caller.
     */
    public List<ReadActicle> loadDuoKanDailyCache(String day) {
        String json = getPref("read_article_daily_duokan" + day, "");
        List list;
        if (TextUtils.isEmpty(json)) {
            list = new ArrayList();
        } else {
            // The stored value is a bare JSON array. It is wrapped under "datas" so
            // fillMapByReflect gets a map, as it does in the network paths.
            List data = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> datas = new HashMap<String, Object>();
            datas.put("datas", data);
            list = ReflectionUtil.fillMapByReflect(ReadActicle.class, datas);
        }
        return list;
    }

    public void saveDuoKanDailyCache(String day, List<ReadActicle> las) {
        String data = ETMan.getMananger().getGson().toJson(las);
        savePref("read_article_daily_duokan" + day, data);
    }

    /**
     * Merges the stored ids into favorReads, skipping ids already present. A corrupt pref, or one
     * holding JSON null, ends in the catch and leaves the list as it was.
     */
    private void loadFavorReads() {
        String json = getPref("read_article_favor", "[]");
        try {
            List<String> fListens = ETMan.getMananger().getGson().fromJson(json, List.class);

            for (String s : fListens) {
                if (!favorReads.contains(s)) {
                    favorReads.add(s);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Replaces wordStats with the stored entries. If parsing fails, clear is never reached and the
     * old contents stay.
     */
    private void loadWordStats() {
        String json = getPref("read_article_wordstats", "[]");
        try {
            List data = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> datas = new HashMap<String, Object>();
            datas.put("datas", data);
            List<WordStat> hses = ReflectionUtil.fillMapByReflect(WordStat.class, datas);
            wordStats.clear();
            wordStats.addAll(hses);
        } catch (Exception e) {

        }
    }

    /**
     * Both history prefs are read inside one try. If the id list fails to parse, the stats pref is
     * not loaded either.
     */
    private void loadHistoryReads() {
        String json = getPref("read_article_history", "[]");
        try {
            List<String> fListens = ETMan.getMananger().getGson().fromJson(json, List.class);

            for (String s : fListens) {
                if (!historyReads.contains(s)) {
                    historyReads.add(s);
                }
            }

            json = getPref("read_article_total_history", "[]");

            List data = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> datas = new HashMap<String, Object>();
            datas.put("datas", data);
            List<HistoryStat> hses = ReflectionUtil.fillMapByReflect(HistoryStat.class, datas);
            totalHistoryReads.clear();
            totalHistoryReads.addAll(hses);

        } catch (Exception e) {

        }
    }

    public int getHistorySize() {
        return historyReads.size();
    }

    public int getWordsSize() {
        return wordStats.size();
    }

    public boolean containHistory(ReadActicle la) {
        return historyReads.contains(String.valueOf(la.getId()));
    }

    public void removeHistory(ReadActicle la) {
        historyReads.remove(String.valueOf(la.getId()));
        String data = ETMan.getMananger().getGson().toJson(historyReads);
        savePref("read_article_history", data);
    }

    public void removeAllHistory() {
        historyReads.clear();
        savePref("read_article_history", "[]");
    }

    public int getTotalHistorySize() {
        return totalHistoryReads.size();
    }

    /**
     * Counts distinct calendar dates, as produced by TimeUtil.getDate, across all history stats.
     * Three articles first read on one day and one on another give 2.
     */
    public int getTotalReadDay() {
        Set<String> readDay = new HashSet();
        for (HistoryStat hs : totalHistoryReads) {
            long time = hs.getTime();
            String date = TimeUtil.getDate(time);
            readDay.add(date);
        }

        return readDay.size();
    }

    // Keys "0".."6" run from six days ago up to today.
    public Map<String, Object> listRecentReadDay() {
        // Walks from the newest stat backward and counts entries per date. It stops when an eighth
        // distinct date appears, so at most the seven most recent active dates are counted. Those
        // dates may be older than the seven-day window and are then simply never looked up.
        // Example: two stats dated today and one dated yesterday give "6"→2, "5"→1 and 0 for keys
        // "0" to "4".
        Map<String, Object> results = new HashMap();
        Map<String, Integer> tempResults = new HashMap();

        Set<String> limitDatas = new HashSet();
        for (int i = totalHistoryReads.size() - 1; i >= 0; i--) {
            HistoryStat hs = totalHistoryReads.get(i);
            String date = TimeUtil.getDate(hs.getTime());
            if (!limitDatas.contains(date)) {
                if (limitDatas.size() < 7) {
                    limitDatas.add(date);
                } else {
                    break;
                }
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
            // Steps back one day at a time from now. The 1000L keeps the millisecond product in
            // long arithmetic.
            String d = TimeUtil.getDate(now - i * 24 * 60 * 60 * 1000L);
            Integer num = tempResults.get(d);
            if (num == null) {
                num = 0;
            }
            results.put(String.valueOf(6 - i), num);
        }

        return results;
    }

    /**
     * Uses the same date walk as listRecentReadDay, but sums each stat's dura per date instead of
     * counting entries.
     */
    public Map<String, Object> listRecentReadDuration() {
        Map<String, Object> results = new HashMap();
        Map<String, Integer> tempResults = new HashMap();

        Set<String> limitDatas = new HashSet();
        for (int i = totalHistoryReads.size() - 1; i >= 0; i--) {
            HistoryStat hs = totalHistoryReads.get(i);
            String date = TimeUtil.getDate(hs.getTime());
            if (!limitDatas.contains(date)) {
                if (limitDatas.size() < 7) {
                    limitDatas.add(date);
                } else {
                    break;
                }
            }

            Integer num = tempResults.get(date);
            if (num == null) {
                num = hs.getDura();
            } else {
                num += hs.getDura();
            }

            tempResults.put(date, num);
        }

        long now = System.currentTimeMillis();
        for (int i = 0; i < 7; i++) {
            String d = TimeUtil.getDate(now - i * 24 * 60 * 60 * 1000L);
            Integer num = tempResults.get(d);
            if (num == null) {
                num = 0;
            }
            // Each day's sum is divided by 60 and floored, so 150 becomes 2 and 59 becomes 0.
            results.put(String.valueOf(6 - i), (int) Math.floor(num / 60d));
        }

        return results;
    }

    /**
     * Counts word entries per date over the last seven days. saveWordStat keeps a word to one
     * entry per day, so this counts distinct words looked up each day.
     */
    public Map<String, Object> listRecentWordStats() {
        Map<String, Object> results = new HashMap();
        Map<String, Integer> tempResults = new HashMap();

        Set<String> limitDatas = new HashSet();
        for (int i = wordStats.size() - 1; i >= 0; i--) {
            WordStat hs = wordStats.get(i);
            String date = TimeUtil.getDate(hs.getTime());
            if (!limitDatas.contains(date)) {
                if (limitDatas.size() < 7) {
                    limitDatas.add(date);
                } else {
                    break;
                }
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
            String d = TimeUtil.getDate(now - i * 24 * 60 * 60 * 1000L);
            Integer num = tempResults.get(d);
            if (num == null) {
                num = 0;
            }
            results.put(String.valueOf(6 - i), num);
        }

        return results;
    }

    /**
     * Only the newest entry for the word, compared without case, is examined, because both
     * branches return.
     */
    public void saveWordStat(String word) {
        for (int i = wordStats.size() - 1; i >= 0; i--) {
            WordStat hs = wordStats.get(i);

            if (word.equalsIgnoreCase(hs.getWord())) {
                String nowDate = TimeUtil.getDate(System.currentTimeMillis());
                String wDate = TimeUtil.getDate(hs.getTime());
                // When the newest entry for the word is from today, no entry is added; its time is
                // moved to now and the pref is rewritten. A lookup on a new day appends a fresh
                // entry, so a word read on three days has three entries.
                if (nowDate.equalsIgnoreCase(wDate)) {
                    String data = ETMan.getMananger().getGson().toJson(wordStats);
                    hs.setTime(System.currentTimeMillis());
                    savePref("read_article_wordstats", data);
                } else {
                    WordStat hs2 = new WordStat(word, System.currentTimeMillis());
                    wordStats.add(hs2);

                    String data = ETMan.getMananger().getGson().toJson(wordStats);
                    savePref("read_article_wordstats", data);
                }

                return;
            }
        }

        // Reached only when no entry for the word exists at all.
        WordStat hs = new WordStat(word, System.currentTimeMillis());
        wordStats.add(hs);
        String data = ETMan.getMananger().getGson().toJson(wordStats);
        savePref("read_article_wordstats", data);

    }

    /**
     * Adds dura to the first stat whose id matches without case. The stat's time stays at the
     * first read, so duration is credited to that day in listRecentReadDuration. An unknown id
     * gets a new stat stamped now.
     */
    public void saveHistoryReadArticleStat(String id, int dura) {
        for (HistoryStat hs : totalHistoryReads) {
            if (hs.getId().equalsIgnoreCase(id)) {
                hs.setDura(hs.getDura() + dura);
                String data = ETMan.getMananger().getGson().toJson(totalHistoryReads);
                savePref("read_article_total_history", data);
                return;
            }
        }

        HistoryStat hs = new HistoryStat(id, System.currentTimeMillis(), dura);
        totalHistoryReads.add(hs);
        String data = ETMan.getMananger().getGson().toJson(totalHistoryReads);
        savePref("read_article_total_history", data);
    }

    /**
     * Removing and re-adding moves the id to the end of historyReads, so listHistorys shows the
     * latest read first. The article JSON is overwritten each time. The final call with dura 0
     * only creates the stat on a first read and leaves an existing duration unchanged.
     */
    public void saveHistoryReadActicle(ReadActicle la) {

        if (containHistory(la)) {
            removeHistory(la);
        }

        historyReads.add(String.valueOf(la.getId()));

        String data = ETMan.getMananger().getGson().toJson(historyReads);
        savePref("read_article_history", data);

        data = ETMan.getMananger().getGson().toJson(la);
        savePref("read_article_history_" + la.getId(), data);

        saveHistoryReadArticleStat(String.valueOf(la.getId()), 0);
    }

    /**
     * Each id is looked up in its own pref and prepended, which reverses the stored order. An id
     * whose pref is missing yields "", which Gson parses to null, so a null element can be added.
     * Malformed JSON is skipped.
     */
    public List<ReadActicle> listHistorys() {
        List<ReadActicle> las = new ArrayList();
        for (String lg : historyReads) {
            try {
                String json = getPref("read_article_history_" + lg, "");
                ReadActicle la = ETMan.getMananger().getGson().fromJson(json, ReadActicle.class);
                las.add(0, la);
            } catch (JsonSyntaxException e) {
            }
        }
        return las;
    }

    public int getFavorSize() {
        return favorReads.size();
    }

    /**
     * Compares by string id, so two ReadActicle objects with the same id count as the same
     * favorite.
     */
    public boolean containFavor(ReadActicle la) {
        return favorReads.contains(String.valueOf(la.getId()));
    }

    public void removeFavor(ReadActicle la) {
        favorReads.remove(String.valueOf(la.getId()));
        String data = ETMan.getMananger().getGson().toJson(favorReads);
        savePref("read_article_favor", data);
    }

    public List<ReadActicle> listFavors() {
        List<ReadActicle> las = new ArrayList();
        for (String lg : favorReads) {
            try {
                String json = getPref("read_article_favor_" + lg, "");
                ReadActicle la = ETMan.getMananger().getGson().fromJson(json, ReadActicle.class);
                las.add(0, la);
            } catch (JsonSyntaxException e) {
            }
        }
        return las;
    }

    /**
     * Does nothing if the id is already a favorite. The stored article JSON is therefore not
     * refreshed on a repeat call.
     */
    public void saveFavorReadActicle(ReadActicle la) {

        if (!containFavor(la)) {

            favorReads.add(String.valueOf(la.getId()));

            String data = ETMan.getMananger().getGson().toJson(favorReads);
            savePref("read_article_favor", data);

            data = ETMan.getMananger().getGson().toJson(la);
            savePref("read_article_favor_" + la.getId(), data);
        }

    }

    /**
     * Returns null when nothing is cached, because the empty default parses to null, and also when
     * the stored JSON is malformed.
     */
    public ReadActicle getCacheReadActicle(Long aId) {
        ReadActicle acticle = null;
        try {

            String json = getPref("read_article_cache_" + aId, "");
            acticle = ETMan.getMananger().getGson().fromJson(json, ReadActicle.class);
        } catch (JsonSyntaxException e) {
        }

        return acticle;
    }

    public void saveCacheReadActicle(ReadActicle la) {
        String data = ETMan.getMananger().getGson().toJson(la);
        savePref("read_article_cache_" + la.getId(), data);
    }

    /**
     * Unlike the DuoKan variant, an empty day is both sent and cached as "0". That matches a later
     * loadDailyCache("0") but not loadDailyCache("").
     */
    public void listDailyActicle(final String day, HttpModuleHandleListener httpModuleHandleListener) {
        String fixDay = day;
        if (TextUtils.isEmpty(day)) {
            fixDay = "0";
        }

        String url = "http://reader-api.example/api/api.s?h=QueryReadDailyActicleHandler&testDay=" + fixDay.replace("-", "");

        Map<String, String> params = new HashMap();
        final String fDay = fixDay;
        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<ReadActicle> acticles = new ArrayList();
                try {
                    Class<ReadActicle> c = ReadActicle.class;
                    Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    // A failure here leaves acticles as the empty list created above, so the
                    // listener receives an empty list rather than null.
                    acticles = ReflectionUtil.fillMapByReflect(c, result);
                    saveDailyCache(fDay, acticles);
                } catch (Exception e) {

                }
                return acticles;
            }
        });
    }

    /**
     * The channel is URL-encoded and sent as a "channel" pair instead of in the query string. The
     * raw channel is the cache key for saveCacheByMenu and loadCacheByMenu.
     */
    public void listActicleByMenu(final String channel, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://reader-api.example/api/api.s?h=QueryReadMenuHandler";

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        try {
            nameValuePairs.add(new BasicNameValuePair("channel", URLEncoder.encode(channel, "utf-8")));
        } catch (UnsupportedEncodingException e) {

        }

        handle(url, nameValuePairs, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                Map result;
                try {
                    result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                } catch (Exception e) {
                    // Only a parse failure of the response is caught. It returns an empty list and
                    // leaves the menu cache untouched.
                    return new ArrayList();
                }
                List list = ReflectionUtil.fillMapByReflect(ReadActicle.class, result);
                // Called through the singleton, which is the same object as this outside the
                // anonymous class.
                ReadDataMan.getReadDataMan().saveCacheByMenu(channel, list);
                return list;
            }
        });
    }

    /**
     * Results are not cached, so each search goes to the network.
     */
    public void listActicleByKeyword(final String keyword, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://reader-api.example/api/api.s?h=QueryReadActicleByKeywordHandler";

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        try {
            nameValuePairs.add(new BasicNameValuePair("k", URLEncoder.encode(keyword, "utf-8")));
        } catch (UnsupportedEncodingException e) {

        }

        handle(url, nameValuePairs, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                Map result;
                try {
                    result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                } catch (Exception e) {
                    return new ArrayList();
                }
                return ReflectionUtil.fillMapByReflect(ReadActicle.class, result);
            }
        });
    }

    /**
     * Same flow as listReadArticle, but any cached article with content is returned, whatever its
     * id.
     */
    public void listArticle(Long id, HttpModuleHandleListener httpModuleHandleListener) {
        ReadActicle la = getCacheReadActicle(id);
        if (la != null && !TextUtils.isEmpty(la.getContent())) {
            httpModuleHandleListener.onComplete(id, la);

        } else {
            Map<String, String> params = new HashMap();
            handle("http://reader-api.example/api/api.s?id=" + id + "&h=QueryReadDetailActicleHandler", params, httpModuleHandleListener, new IHttpJsonConvert() {
                @Override
                public Object convert(String json) {
                    ReadActicle acticle = null;
                    try {
                        Class<ReadActicle> c = ReadActicle.class;
                        Map data = (Map) ((Map) ETMan.getMananger().getGson().fromJson(json, HashMap.class)).get("data");
                        acticle = (ReadActicle) ReflectionUtil.fillObjectByReflect(c, data);
                        if (acticle != null && !TextUtils.isEmpty(acticle.getContent())) {
                            saveCacheReadActicle(acticle);
                        }
                    } catch (Exception e) {
                        acticle = null;
                    }
                    return acticle;
                }
            });
        }
    }

    /**
     * Pairs with saveDailyCache. The key is "read_article_daily" with the day appended and no
     * separator. An unset pref gives an empty list, and malformed JSON throws to the caller.
     */
    public List<ReadActicle> loadDailyCache(String day) {
        String json = getPref("read_article_daily" + day, "");
        List list;
        if (TextUtils.isEmpty(json)) {
            list = new ArrayList();
        } else {
            List data = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> datas = new HashMap<String, Object>();
            datas.put("datas", data);
            list = ReflectionUtil.fillMapByReflect(ReadActicle.class, datas);
        }
        return list;
    }

    public void saveDailyCache(String day, List<ReadActicle> las) {
        String data = ETMan.getMananger().getGson().toJson(las);
        savePref("read_article_daily" + day, data);
    }

    /**
     * The menu id must be the same string passed as channel to listActicleByMenu for the cached
     * list to be found.
     */
    public List<ReadActicle> loadCacheByMenu(String menuId) {
        String json = getPref("read_article_bymenu_" + menuId, "");
        List list;
        if (TextUtils.isEmpty(json)) {
            list = new ArrayList();
        } else {
            List data = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> datas = new HashMap<String, Object>();
            datas.put("datas", data);
            list = ReflectionUtil.fillMapByReflect(ReadActicle.class, datas);
        }
        return list;
    }

    public void saveCacheByMenu(String channel, List<ReadActicle> articles) {
        String data = ETMan.getMananger().getGson().toJson(articles);
        savePref("read_article_bymenu_" + channel, data);
    }

    public void saveLastReadActicle(ReadActicle la) {
        String data = ETMan.getMananger().getGson().toJson(la);
        savePref("read_article_last", data);
    }

    /**
     * Null both when nothing was saved and when the stored JSON is malformed.
     */
    public ReadActicle getLastReadActicle() {
        String json = getPref("read_article_last", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            ReadActicle articles = ETMan.getMananger().getGson().fromJson(json, ReadActicle.class);
            return articles;
        } catch (JsonSyntaxException e) {

        }

        return null;
    }

    /**
     * Fetches ReadCategory objects rather than articles. Any failure returns an empty list, and
     * nothing is cached.
     */
    public void listIndex(HttpModuleHandleListener httpModuleHandleListener) {
        Map<String, String> params = new HashMap();
        handle("http://reader-api.example/api/api.s?&h=QueryReadCategoryHandler", params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List list;
                try {
                    Class<ReadCategory> c = ReadCategory.class;
                    Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    list = ReflectionUtil.fillMapByReflect(c, result);
                } catch (Exception e) {
                    list = new ArrayList();
                }
                return list;
            }
        });
    }

    /**
     * Sends only when the device is connected, and silently drops null values. The value is
     * URL-encoded as the "values" pair, while type is added to the URL unencoded.
     */
    public void report(String value, String type) {
        if (AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {

            if (value == null) {
                return;
            }

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            try {
                nameValuePairs.add(new BasicNameValuePair("values", URLEncoder.encode(String.valueOf(value), "utf-8")));
            } catch (Exception e) {

            }

            // The listener ignores both outcomes and the converter discards the body, so callers
            // get no feedback on whether the report was sent.
            handle("http://reader-api.example/api/api.s?h=ReadUserStatHandler&type=" + type, nameValuePairs,
                    new HttpModuleHandleListener() {
                        @Override
                        public void onFail(Object input, String msg) {

                        }

                        @Override
                        public void onComplete(Object input, Object datas) {

                        }
                    }, new IHttpJsonConvert() {
                        @Override
                        public Object convert(String json) {
                            return new HashMap<String, Object>();
                        }
                    }
            );
        }
    }

    /**
     * One record per article id: time is when it was first read, and dura is the accumulated value
     * passed to saveHistoryReadArticleStat. The no-argument constructor lets it be built by
     * reflection or Gson from the stored JSON.
     */
    class HistoryStat {
        @Expose
        public String id;

        @Expose
        public long time;

        @Expose
        public int dura;

        public HistoryStat() {

        }

        public HistoryStat(String id, long time, int dura) {
            this.id = id;
            this.time = time;
            this.dura = dura;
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

        public int getDura() {
            return dura;
        }

        public void setDura(int dura) {
            this.dura = dura;
        }
    }

    /**
     * One word lookup, stamped with the time of its latest lookup that day.
     */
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
}
