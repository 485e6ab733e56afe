/*
 * Builds the topic requests sent to the server and keeps local preference caches of topic
 * categories and article lists. Each request method puts together a URL and parameters and passes
 * them to the inherited handle. Along with them it passes an IHttpJsonConvert that turns the
 * response text into the value the listener receives: a status string, a category list or a
 * BaikeActiclesList. One shared instance comes from getDataMan. listTopicCategory writes each
 * parsed category list through saveTopicCategory, and loadTopicCategorys later reads it back from
 * the same preference key.
 */
package com.tormevex.quanzi;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.ebase.data.BaikeActiclesList;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TopicDataMan extends SuperDataMan {
    private TopicDataMan() {

    }

    /**
     * The instance is created lazily on the first getDataMan call, and that method is synchronized
     * on the class, so concurrent first calls cannot create two instances.
     */
    private static TopicDataMan quanziDataMan ;

    public synchronized static TopicDataMan getDataMan() {
        if (quanziDataMan == null) {
            quanziDataMan = new TopicDataMan();
        }
        return quanziDataMan;
    }

    public void createTopicActicle(String content, String categoryCode, String imgUrl, String voiceUrl, Long voiceLength, String targetInfo, HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://api.example/tataeraapi/api.s?h=AddTopicActicleCommentHandler";

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        try {
            // Each value is URL-encoded as UTF-8 before it becomes a pair. categoryCode,
            // voiceLength and content are always sent; the other values are sent only when
            // present.
            nameValuePairs.add(new BasicNameValuePair("categoryCode", URLEncoder.encode(categoryCode, "utf-8")));
            nameValuePairs.add(new BasicNameValuePair("voiceLength", URLEncoder.encode(String.valueOf(voiceLength), "utf-8")));
            nameValuePairs.add(new BasicNameValuePair("content", URLEncoder.encode(content, "utf-8")));

            if (voiceUrl != null) {
                nameValuePairs.add(new BasicNameValuePair("voiceUrl", URLEncoder.encode(voiceUrl, "utf-8")));
            }

            if (imgUrl != null) {
                nameValuePairs.add(new BasicNameValuePair("imgUrl", URLEncoder.encode(imgUrl, "utf-8")));
            }

            // targetInfo is skipped when null or empty. voiceUrl and imgUrl above are skipped only
            // when null, so an empty image URL is still sent.
            if (!TextUtils.isEmpty(targetInfo)) {
                nameValuePairs.add(new BasicNameValuePair("targetInfo", URLEncoder.encode(targetInfo, "utf-8")));
            }

        } catch (UnsupportedEncodingException e) {

        }

        handle(url, nameValuePairs, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                // This default failure text is returned when the body is not JSON or has no code.
                // Code 200 gives the success text and any other code gives the server's msg, so
                // the listener always receives a String.
                String s = "创建失败";

                try {
                    JSONObject jo = new JSONObject(json);
                    if (jo.getInt("code") == 200) {
                        s = "操作成功";
                    } else {
                        s = jo.getString("msg");
                    }
                } catch (Exception e) {
                }

                return s;
            }
        });
    }


    public void listTopicCategory(HttpModuleHandleListener httpModuleHandleListener) {
        String url = "http://api.example/tataeraapi/api.s?h=QueryTopicCategoryHandler";

        Map<String, String> params = new HashMap<String, String>();

        handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<TopicCategory> acticles = new ArrayList<TopicCategory>();

                try {
                    Class<TopicCategory> c = TopicCategory.class;
                    // The whole response is parsed into a HashMap and handed to ReflectionUtil.
                    // loadTopicCategorys feeds the same helper a map with its list placed under
                    // datas.
                    Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = ReflectionUtil.fillMapByReflect(c, result);
                    // A final copy is needed for the anonymous class. Saving is handed to
                    // ThreadHelper.run as its background step, so the parsed list is stored for
                    // loadTopicCategorys.
                    final List<TopicCategory> _acticles = acticles;
                    ThreadHelper.run(new ThreadHelper.BackThreadListener() {
                        @Override
                        public void background() {
                            saveTopicCategory(_acticles);
                        }
                    });
                } catch (Exception e) {
                }

                // If parsing throws before the assignment, the empty list created above is
                // returned, so the result is never null.
                return acticles;
            }
        });
    }

    public void queryTopicActicle(int page, HttpModuleHandleListener httpModuleHandleListener) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // The page number goes into the query string while the pair list stays empty. A JSON
        // syntax error in the reply gives the listener null.
        String pullUrl = "http://api.example/tataeraapi/api.s?h=QueryTopicActicleHandler&page=" + page;

        handle(pullUrl, nameValuePairs, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                BaikeActiclesList las = null;
                try {
                    las = ETMan.getMananger().getGson().fromJson(json, BaikeActiclesList.class);
                } catch (JsonSyntaxException e) {
                }
                return las;
            }
        });
    }

    public void queryTopicMsgByCategory(String category, int page, HttpModuleHandleListener httpModuleHandleListener) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        String pullUrl = "http://api.example/tataeraapi/api.s?h=QueryTopicActicleByCategoryHandler&page=" + page;

        try {
            // The category is sent as the code parameter, in addition to the page in the URL.
            nameValuePairs.add(new BasicNameValuePair("code", URLEncoder.encode(category, "utf-8")));
        } catch (UnsupportedEncodingException e) {
        }

        handle(pullUrl, nameValuePairs, httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                BaikeActiclesList las = null;
                try {
                    las = ETMan.getMananger().getGson().fromJson(json, BaikeActiclesList.class);
                } catch (JsonSyntaxException e) {
                }
                return las;
            }
        });
    }

    public void deleteTopic(String id, HttpModuleHandleListener listener) {
        // The id travels in the query string. The converter ignores the reply body and always
        // reports ok.
        String url = "http://api.example/tataeraapi/api.s?h=DeleteTopicHandler&id=" + id;

        Map<String, String> params = new HashMap<String, String>();
        handle(url, params, listener, new IHttpJsonConvert() {

            @Override
            public Object convert(String json) {
                return "ok";
            }
        });
    }

    public void queryMyTopic(HttpModuleHandleListener httpModuleHandleListener) {
        String pullUrl = "http://api.example/tataeraapi/api.s?h=QueryMyTopicActicleHandler";

        // A bare Object is passed where the other methods pass a map or a pair list, so this call
        // resolves to the handle overload that accepts Object.
        handle(pullUrl, new Object(), httpModuleHandleListener, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                BaikeActiclesList las = null;
                try {
                    las = ETMan.getMananger().getGson().fromJson(json, BaikeActiclesList.class);
                } catch (JsonSyntaxException e) {
                }
                return las;
            }
        });
    }

    public List<BaikeActicle> loadBaikeCacheBy(String key) {
        // This reads the JSON saved by saveBaikeCache under the topics_cache_ prefix, and an empty
        // or missing value yields an empty list. Otherwise the array is parsed as a raw List,
        // wrapped under datas and rebuilt into BaikeActicle objects.
        String json = getPref("topics_cache_" + key, "");
        List list;
        if (TextUtils.isEmpty(json)) {
            list = new ArrayList();
        } else {
            List data = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> datas = new HashMap<String, Object>();
            datas.put("datas", data);
            list = ReflectionUtil.fillMapByReflect(BaikeActicle.class, datas);
        }

        return list;
    }

    public void saveBaikeCache(String key, List<BaikeActicle> las) {
        String data = ETMan.getMananger().getGson().toJson(las);
        savePref("topics_cache_" + key, data);
        // The count is stored separately so getBaikeCacheSize needs no parsing, and a null list
        // stores 0. For example, three articles under key news write their JSON to
        // topics_cache_news and 3 to topics_cache_num_news.
        int num = 0;
        if (las != null) {
            num = las.size();
        }
        savePref("topics_cache_num_" + key, num);
    }

    public int getBaikeCacheSize(String key) {
        // Returns 0 when nothing has been saved for the key.
        return getPref("topics_cache_num_" + key, 0);
    }

    public List<TopicCategory> loadTopicCategorys() {
        // Decodes the same way as loadBaikeCacheBy, but reads the single topics_categorys key
        // filled by saveTopicCategory and builds TopicCategory objects.
        String json = getPref("topics_categorys", "");
        List list;
        if (TextUtils.isEmpty(json)) {
            list = new ArrayList();
        } else {
            List data = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> datas = new HashMap<String, Object>();
            datas.put("datas", data);
            list = ReflectionUtil.fillMapByReflect(TopicCategory.class, datas);
        }

        return list;
    }

    public void saveTopicCategory(List<TopicCategory> las) {
        // Each save overwrites the whole previous category cache.
        String data = ETMan.getMananger().getGson().toJson(las);
        savePref("topics_categorys", data);
    }

}
