/*
 * Keeps a local catalogue of radio items in preferences and fetches lists and details from a
 * remote API. Each item is stored as JSON under "radio_article_" plus its id. Two id lists, the
 * play history and the favourites, live both in memory and as JSON and are loaded once when the
 * shared instance is created. History and favourite listings turn ids back into items by reading
 * those per-item keys, and each network call passes a converter that falls back to an empty or
 * null result when parsing fails.
 */
package com.tormevex.ebase.data;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.util.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class RadioDataMan extends SuperDataMan {

    private static RadioDataMan dataMan;
    /**
     * Ids in the order first added. addRadioQueue never inserts a duplicate, so index order is the
     * order the prev/next navigation follows.
     */
    private List<String> radioQueue = new ArrayList<String>();//历史选择栏目
    /**
     * Ids with the oldest first. addFavorRadio moves a re-added id to the end, so the last entry
     * is always the latest favourite.
     */
    private List<String> favorRadios = new ArrayList<String>();//收藏栏目

    private RadioDataMan() {
    }


    /**
     * Lists are loaded only when the instance is first created; later calls reuse the in-memory
     * lists.
     */
    public static synchronized RadioDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new RadioDataMan();
            dataMan.loadRadioQueue();
        }
        return dataMan;
    }


    public boolean isInitRadioLib() {
        // The default of 1 makes this false until saveInitRadioLib stores 0.
        return getPref("radio_init_lib", 1) == 0;
    }

    public void saveInitRadioLib() {
        savePref("radio_init_lib", 0);
    }

    /*播放历史队列*/


    public void loadRadioQueue() {
        // An empty string means nothing was saved, so the list keeps its empty default. Gson with
        // the raw List.class gives back the JSON values, and ids written by this class are
        // strings.
        String json = getPref("radio_article_history", "");
        if (!TextUtils.isEmpty(json)) {
            // Favourites are read independently of whether a history exists.
            radioQueue = ETMan.getMananger().getGson().fromJson(json, List.class);
        }
        //初始化收藏
        json = getPref("radio_article_favor", "");
        if (!TextUtils.isEmpty(json))
            favorRadios = ETMan.getMananger().getGson().fromJson(json, List.class);
    }

    public boolean isFavor(String id) {
        // contains uses exact equals, unlike the case-insensitive matching in the history
        // navigation.
        return favorRadios.contains(id);
    }

    public void removeFavor(String id) {
        // The updated list is persisted so the removal survives a reload.
        favorRadios.remove(id);
        savePref("radio_article_favor", ETMan.getMananger().getGson().toJson(favorRadios));
    }

    public List<Radio> listFavorRadio() {
        List<Radio> results = new ArrayList<Radio>();
        // Walks backwards so the newest favourite comes first. Ids with no stored item are
        // skipped, so the result can be shorter than listFavorRadioSize, which counts ids.
        for (int i = favorRadios.size() - 1; i >= 0; i--) {
            String radioStr = getPref("radio_article_"
                    + favorRadios.get(i), "");
            if (!TextUtils.isEmpty(radioStr)) {
                Radio radio = ETMan.getMananger().getGson().fromJson(radioStr, Radio.class);
                results.add(radio);
            }
        }
        return results;
    }

    public int listFavorRadioSize() {
        return favorRadios.size();
    }


    public void clearFavorRadio() {
        // Stores an empty string instead of "[]"; loadRadioQueue treats an empty string as having
        // no favourites.
        savePref("radio_article_favor", "");
        favorRadios.clear();
    }

    public void addFavorRadio(String id) {
        // Removing before appending moves an existing id to the end instead of storing it twice;
        // for example, [a, b] plus a becomes [b, a].
        if (favorRadios.contains(id)) {
            favorRadios.remove(id);
        }
        favorRadios.add(id);
        String data = ETMan.getMananger().getGson().toJson(favorRadios);
        savePref("radio_article_favor", data);
    }


    /**
     * 列出历史课程
     */
    public List<Radio> listHistoryRadio() {
        List<Radio> results = new ArrayList<Radio>();
        // Newest first, as in listFavorRadio; ids with no stored item are skipped.
        for (int i = radioQueue.size() - 1; i >= 0; i--) {
            String radioStr = getPref("radio_article_"
                    + radioQueue.get(i), "");
            if (!TextUtils.isEmpty(radioStr)) {
                Radio radio = ETMan.getMananger().getGson().fromJson(radioStr, Radio.class);
                results.add(radio);
            }
        }
        return results;
    }

    public Radio listHistoryPrev(String id) {
        Radio radio = null;
        String result = null;
        // Finds the last occurrence of id and returns the item just before it in list order; a
        // toast is shown and null returned when id is first or absent.
        for (int i = radioQueue.size() - 1; i >= 0; i--) {
            String nId = radioQueue.get(i);
            // The comparison ignores case, so ids that differ only in letter case are treated as
            // the same.
            if (nId.equalsIgnoreCase(id)) {
                if (i > 0)
                    result = radioQueue.get(i - 1);
                break;
            }
        }
        // For example, with queue ["3", "7", "9"], id "7" returns the item stored for "3", while
        // id "3" shows the toast and returns null. If the neighbour has no stored item, null is
        // returned without a toast.
        if (result == null)
            ToastUtils.show("已经是第一个了");
        else {
            String radioStr = getPref("radio_article_"
                    + result, "");
            if (!TextUtils.isEmpty(radioStr)) {
                radio = ETMan.getMananger().getGson().fromJson(radioStr, Radio.class);
            }
        }
        return radio;
    }

    public Radio listHistoryNext(String id) {
        Radio radio = null;
        String result = null;
        for (int i = radioQueue.size() - 1; i >= 0; i--) {
            String nId = radioQueue.get(i);
            if (!nId.equalsIgnoreCase(id))
                continue;
            // Mirrors listHistoryPrev by taking the entry after the last match. With ["3", "7",
            // "9"], id "7" yields "9", and id "9" yields null and a toast.
            if (i + 1 >= 0 && i + 1 < radioQueue.size()) {
                result = radioQueue.get(i + 1);
            }
            break;
        }

        if (result == null)
            ToastUtils.show("已经是最后一个了");
        else {
            String radioStr = getPref("radio_article_"
                    + result, "");
            if (!TextUtils.isEmpty(radioStr)) {
                radio = ETMan.getMananger().getGson().fromJson(radioStr, Radio.class);
            }
        }
        return radio;
    }

    public void clearRadioQueue() {
        savePref("radio_article_history", "");
        radioQueue.clear();
    }

    public void addRadioQueue(String id) {
        // An id already in the list keeps its first position, so replaying an item does not move
        // it. Preferences are written only when the list actually changes.
        if (!radioQueue.contains(id)) {
            radioQueue.add(id);
            String data = ETMan.getMananger().getGson().toJson(radioQueue);
            savePref("radio_article_history", data);
        }
    }


    /**
     * Any exception, such as a null item failing at getId, is swallowed, and the caller gets no
     * signal.
     */
    public void saveRadio(Radio la) {
        try {
            // The id is added to history before the item JSON is stored. id + "" turns a Long 42
            // into "42", the same text used as the key suffix below, so history ids and item keys
            // line up.
            addRadioQueue(la.getId() + "");
            String data = ETMan.getMananger().getGson().toJson(la);
            savePref("radio_article_" + la.getId(), data);
        } catch (Exception e) {

        }
    }


    /**
     * Searches the cached index menus under "radio_index_menus", which defaults to an empty array.
     * It returns null when no item matches or when anything fails.
     */
    public Radio getRadioByAll(Long id) {
        try {
            RadioDataMan.getDataMan();
            Class c = Radio.class;
            String json = getPref("radio_index_menus", "[]");

            // Wraps the stored array so that, for example, "[{...}]" becomes {"datas":[{...}]};
            // the filled list is then read back from the "datas" entry.
            json = "{\"datas\":" + json + "}";
            Map<String, Object> result = ReflectionUtil.fillMapByReflect(c, new JSONObject(json));
            List<Radio> menus = (List<Radio>) result.get("datas");
            for (Radio r : menus) {
                // Items without an id are skipped, so equals is never called on null.
                if (r.getId() == null)
                    continue;
                if (r.getId().equals(id)) {
                    return r;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The converter parses the response into a generic map and fills RadioCategory entries. Any
     * parse error gives the listener an empty list rather than an error.
     */
    public void listCategory(HttpModuleHandleListener httpModuleHandleListener) {
        Map<String, String> params = new HashMap<String, String>();
        handle("http://api.service.example/svcapi/api.s?&h=QueryRadioCategoryIndexHandler", params,
                httpModuleHandleListener, new IHttpJsonConvert() {
                    @Override
                    public Object convert(String json) {
                        List<Map<String, Object>> list;
                        try {
                            Class<RadioCategory> c = RadioCategory.class;
                            Map<String, Object> result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                            list = ReflectionUtil.fillMapByReflect(c, result);
                        } catch (Exception e) {
                            list = new ArrayList<Map<String, Object>>();
                        }
                        return list;
                    }
                });
    }

    /**
     * Checks the cached index menus first and falls back to the separately stored item. Missing or
     * corrupt stored JSON gives null instead of an exception.
     */
    public Radio getRadio(Long id) {
        Radio radio = getRadioByAll(id);
        if (radio == null) {
            String json = getPref("radio_article_" + id, "");
            if (TextUtils.isEmpty(json)) {
                radio = null;
            } else {
                radio = null;
                try {
                    radio = ETMan.getMananger().getGson().fromJson(json, Radio.class);
                } catch (JsonSyntaxException e) {
                }
            }
        }
        return radio;
    }

    public void saveLastRadio(final Radio la) {
        // Both keys are written inside the background callback, alongside a "recent_article_last"
        // flag of "1". la is declared final so the anonymous class can capture it.
        ThreadHelper.run(new ThreadHelper.BackThreadListener() {
            @Override
            public void background() {
                String data = ETMan.getMananger().getGson().toJson(la);
                savePref("radio_article_last", data);
                savePref("recent_article_last", "1");
            }
        });
    }


    public Radio getLastRadioActicle() {
        // Empty or unparsable JSON gives null.
        String json = getPref("radio_article_last", "");
        Radio radio = null;
        if (TextUtils.isEmpty(json))
            radio = null;
        else {

            try {
                radio = ETMan.getMananger().getGson().fromJson(json, Radio.class);
            } catch (JsonSyntaxException e) {
            }
        }
        return radio;
    }

    public void listMenu(String categoryName, HttpModuleHandleListener httpModuleHandleListener) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        try {
            // String.valueOf turns a null category into "null" instead of failing. The encoding
            // exception cannot occur, because UTF-8 support is required on every Java platform.
            nameValuePairs.add(new BasicNameValuePair("category",
                    URLEncoder.encode(String.valueOf(categoryName), "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }
        // Sends a name/value pair list instead of a map. The converter follows the same pattern as
        // listCategory but fills Radio items.
        handle("http://api.service.example/svcapi/api.s?h=QueryListenMenuHandler", nameValuePairs,
                httpModuleHandleListener, new IHttpJsonConvert() {
                    @Override
                    public Object convert(String json) {
                        List<Map<String, Object>> list;
                        try {
                            Class<Radio> c = Radio.class;
                            Map<String, Object> result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                            list = ReflectionUtil.fillMapByReflect(c, result);
                        } catch (Exception e) {
                            list = new ArrayList<Map<String, Object>>();
                        }
                        return list;
                    }
                });
    }

    public void listIndex(HttpModuleHandleListener httpModuleHandleListener) {
        Map<String, String> params = new HashMap<String, String>();
        // Uses the same converter pattern as listMenu and sends no request parameters.
        handle("http://api.service.example/svcapi/api.s?&h=QueryRadioIndexHandler&audit=20160918", params,
                httpModuleHandleListener, new IHttpJsonConvert() {
                    @Override
                    public Object convert(String json) {
                        List<Map<String, Object>> list;
                        try {
                            Class<Radio> c = Radio.class;
                            Map<String, Object> result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                            list = ReflectionUtil.fillMapByReflect(c, result);
                        } catch (Exception e) {
                            list = new ArrayList<Map<String, Object>>();
                        }
                        return list;
                    }
                });
    }

    public void detailRadio(final Long id,
                            HttpModuleHandleListener httpModuleHandleListener) {
        // An item already known locally goes straight to onComplete with the id as its first
        // argument, and no request is made.
        Radio la = getRadio(id);
        if (la != null)
            httpModuleHandleListener.onComplete(id, la);
        else {
            Map<String, String> params = new HashMap<String, String>();
            handle("http://api.service.example/svcapi/api.s?id=" + id + "&h=QueryDetailRadioHandler", params,
                    httpModuleHandleListener, new IHttpJsonConvert() {

                        @Override
                        public Object convert(String json) {
                            Radio radio = null;
                            try {
                                Class<Radio> c = Radio.class;
                                Map<String, Object> result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                                // The item sits under the response's "data" key. A filled item is
                                // saved, so the next detailRadio call for this id is answered from
                                // preferences.
                                Map<String, Object> data = (Map<String, Object>) result.get("data");
                                radio = (Radio) ReflectionUtil.fillObjectByReflect(c, data);
                                if (radio != null)
                                    saveRadio(radio);
                            } catch (Exception e) {
                                // Any exception, including a missing "data" entry, makes the
                                // converter return null.
                                radio = null;
                            }
                            return radio;
                        }
                    });
        }
    }

    public void listRadioByCategory(String category, HttpModuleHandleListener httpModuleHandleListener) {
        Map<String, String> params = new HashMap<String, String>();
        // The category code is placed in the query string. As in the other list calls, a parse
        // error gives an empty list.
        handle("http://api.service.example/svcapi/api.s?&h=QueryRadioByMenuHandler&code=" + category, params,
                httpModuleHandleListener, new IHttpJsonConvert() {
                    @Override
                    public Object convert(String json) {
                        List<Map<String, Object>> list;
                        try {
                            Class<Radio> c = Radio.class;
                            Map<String, Object> result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                            list = ReflectionUtil.fillMapByReflect(c, result);
                        } catch (Exception e) {
                            list = new ArrayList<>();
                        }
                        return list;
                    }
                });
    }

    /**
     * 装载栏目板块（带分类）的首页
     */
    public Map<String, Object> loadIndexCacheWithCategory() {
        // Parses the raw response that listIndexWithCategory cached, using the same steps. An
        // empty map means there is no cache or the parse failed.
        String json = getPref("radio_mall_index_cache", "");
        Map<String, Object> results = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(json)) {
            try {
                Class<Radio> c = Radio.class;
                Map<String, Object> result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                List<Radio> acticles = ReflectionUtil.fillMapByReflect(c, result);
                // The "datas" entry of result is replaced by its "tops" entry between the fills,
                // so the Radio fill must run before this swap.
                Object ot = result.get("tops");
                result.put("datas", ot);
                ReflectionUtil.fillMapByReflect(RadioCategory.class, result);
                List<RadioCategory> atls = ReflectionUtil.fillMapByReflect(RadioCategory.class, result);
                results.put("datas", acticles);
                results.put("tops", atls);
            } catch (Exception e) {

            }
        }
        return results;
    }

    public void listIndexWithCategory(HttpModuleHandleListener httpModuleHandleListener) {
        Map<String, String> params = new HashMap<String, String>();
        handle("http://api.service.example/svcapi/api.s?&h=QueryRadioMallHandler", params,
                httpModuleHandleListener, new IHttpJsonConvert() {
                    @Override
                    public Object convert(final String json) {
                        Map<String, Object> results = new HashMap<String, Object>();
                        try {
                            Class<Radio> c = Radio.class;
                            Map<String, Object> result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                            List<Radio> acticles = ReflectionUtil.fillMapByReflect(c, result);
                            Object ot = result.get("tops");
                            result.put("datas", ot);
                            ReflectionUtil.fillMapByReflect(RadioCategory.class, result);
                            List<RadioCategory> atls = ReflectionUtil.fillMapByReflect(RadioCategory.class, result);
                            results.put("datas", acticles);
                            results.put("tops", atls);
                            ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                                @Override
                                public void background() {
                                    savePref("radio_mall_index_cache", json);
                                }
                            });
                        } catch (Exception e) {
                        }
                        // On a parse error the converter returns the map as it stands, which is
                        // empty when the failure comes before the puts.
                        return results;
                    }
                });
    }
}
