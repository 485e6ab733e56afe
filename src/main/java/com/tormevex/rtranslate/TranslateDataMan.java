/*
 * Keeps a translation history and a looked-up word history in memory, backed by JSON strings in
 * preferences, and sends translation and dictionary lookups over HTTP. One shared instance loads
 * both lists on first use, and each add or delete in this class rewrites the matching preference
 * from the whole in-memory list. Lookups post form-encoded requests through an async executor and
 * report through an HttpModuleHandleListener: onComplete gets the query and a parsed result,
 * onFail gets a URL and a message. queryLine tries a local dictionary for single English words
 * before going to the network.
 */
package com.tormevex.rtranslate;

import android.text.TextUtils;

import com.tormevex.base.ETApplication;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.DownloadResponse;
import com.tormevex.base.http.DownloadTask;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.HttpResponses;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.AsyncTasks;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.rwordbook.WordBook;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TranslateDataMan extends SuperDataMan {
    /**
     * Created once by getDataMan and reused for the life of the process.
     */
    private static TranslateDataMan dataMan;
    /**
     * Kept in insertion order, so new entries end up last.
     */
    private List<Translate> translates = new ArrayList<Translate>();
    /**
     * Kept most recent first; addHistoryWordBook moves a repeated word to index 0.
     */
    private List<WordBook> wordBooks = new ArrayList<WordBook>();

    private TranslateDataMan() {

    }

    /**
     * The method is synchronized, so concurrent first calls still build one instance and load each
     * history only once. Later calls skip loading and return the lists as they are in memory.
     */
    public static synchronized TranslateDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new TranslateDataMan();
            dataMan.initTranslates();
            dataMan.initHistoryWords();
        }

        return dataMan;
    }

    /**
     * Returns true until setTranslateUsed stores a different value; any stored value other than
     * "notused" counts as used.
     */
    public boolean isFirstUseTranslate() {
        String first = getPref("translate_config_first_use", "notused");
        return "notused".equals(first);
    }

    public void setTranslateUsed() {
        savePref("translate_config_first_use", "used");
    }

    /**
     * When nothing is saved, the "[]" default gives an empty list. Gson yields a raw List, which
     * is put under the key "datas" for ReflectionUtil.fillMapByReflect, and the Translate objects
     * it returns replace the current contents.
     */
    private void initTranslates() {
        String json = getPref("translate_history", "[]");
        List result = ETMan.getMananger().getGson().fromJson(json, List.class);

        Map<String, Object> datas = new HashMap<String, Object>();
        datas.put("datas", result);

        translates.clear();
        translates.addAll(ReflectionUtil.fillMapByReflect(Translate.class, datas));
    }

    /**
     * Same loading steps as initTranslates, but for the word history preference and WordBook
     * objects.
     */
    private void initHistoryWords() {
        String json = getPref("wordbook_history", "[]");
        List result = ETMan.getMananger().getGson().fromJson(json, List.class);

        Map<String, Object> datas = new HashMap<String, Object>();
        datas.put("datas", result);

        wordBooks.clear();
        wordBooks.addAll(ReflectionUtil.fillMapByReflect(WordBook.class, datas));
    }

    /**
     * An empty word is dropped without saving. Removing an equal entry first and inserting at
     * index 0 keeps one copy per word and moves it to the front: with history [b, a], adding a
     * gives [a, b]. The whole list is then serialized and saved.
     */
    public void addHistoryWordBook(WordBook wordBook) {
        if (TextUtils.isEmpty(wordBook.getWord())) {
            return;
        }
        if (wordBooks.contains(wordBook)) {
            wordBooks.remove(wordBook);
        }

        wordBooks.add(0, wordBook);

        String json = ETMan.getMananger().getGson().toJson(wordBooks);
        savePref("wordbook_history", json);
    }

    /**
     * 删除单词
     */
    public void deleteAllWordBooks() {
        // Storing "[]" matches the default read by initHistoryWords, so a later reload also gives
        // an empty list.
        savePref("wordbook_history", "[]");
        wordBooks.clear();
    }

    /**
     * Unlike word history, entries are appended at the end and duplicates are not removed. Empty
     * content is ignored and nothing is saved.
     */
    public void addTranslate(Translate translate) {
        if (TextUtils.isEmpty(translate.getContent())) {
            return;
        }

        translates.add(translate);

        String json = ETMan.getMananger().getGson().toJson(translates);
        savePref("translate_history", json);
    }

    /**
     * Only the first entry equal to the argument is removed, and the preference is rewritten only
     * when a match is found. Breaking right after the removal avoids walking on with shifted
     * indexes.
     */
    public void deleteTranslate(Translate translate) {
        for (int i = 0; i < translates.size(); i++) {
            Translate ts = translates.get(i);
            if (ts.equals(translate)) {
                translates.remove(i);

                String json = ETMan.getMananger().getGson().toJson(translates);
                savePref("translate_history", json);

                break;
            }
        }
    }

    public void deleteAllTranslate() {
        savePref("translate_history", "[]");
        translates.clear();
    }

    /**
     * Returns the live list, not a copy; changes made through it are not saved until the next add
     * or delete here.
     */
    public List<WordBook> listWordbooks() {
        return wordBooks;
    }

    public List<Translate> listTranslate() {
        return translates;
    }

    /**
     * find() searches anywhere in the string, so one character in the given range is enough, even
     * in mixed text.
     */
    public static boolean isChinese(String str) {
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(str);
        return m.find();
    }


    /**
     * The anchors and + require the whole string to be at least one letter or hyphen: "well-known"
     * passes, while "hello world" and the empty string do not.
     */
    public static boolean isEngWord(String str) {
        Pattern p = Pattern.compile("^[a-zA-Z\\-]+$");
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * Runs only when the network is connected; with no connection nothing is sent.
     */
    public void updateTranslate(String content, String result, String speakUrl, String translate) {
        if (AndroidUtils.isNetworkConnected(ETApplication.getInstance())) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            try {
                // Each value is URL-encoded before it becomes a form pair.
                nameValuePairs.add(new BasicNameValuePair("result", URLEncoder.encode(result, "utf-8")));
                nameValuePairs.add(new BasicNameValuePair("content", URLEncoder.encode(content, "utf-8")));
                nameValuePairs.add(new BasicNameValuePair("speakUrl", URLEncoder.encode(speakUrl, "utf-8")));
                nameValuePairs.add(new BasicNameValuePair("translate", URLEncoder.encode(translate, "utf-8")));
            } catch (Exception e) {
            }

            // The listener does nothing and the converter ignores the body and returns "ok", so
            // the caller never learns how the request went.
            handle("http://ecomment.example/tataeraapi/api.s?h=UpdateTranslateHandler", nameValuePairs, new HttpModuleHandleListener() {
                @Override
                public void onFail(Object input, String msg) {

                }

                @Override
                public void onComplete(Object input, Object datas) {

                }
            }, new IHttpJsonConvert() {
                @Override
                public Object convert(String json) {
                    return "ok";
                }
            });
        }
    }

    /**
     * Posts the text as field q with type AUTO and hands the listener a list of TranslateWord
     * built from the response's sentence pairs.
     */
    public void queryWordDemo(final String word, final HttpModuleHandleListener httpModuleHandleListener) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("q", word));
        nameValuePairs.add(new BasicNameValuePair("type", "AUTO"));
        try {
            String url = "http://fanyi.youdao.com/appapi/tran?doctype=json&model=MI_NOTE_LTE&mid=4.4.4&vendor=xiaomi&screen=1080x1920&version=2.3.0&keyfrom=fanyi.2.3.0.android";
            final HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs, "utf-8");
            httpPost.setEntity(formEntity);

            AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTask.DownloadTaskListener() {
                @Override
                public void onComplete(final String url, DownloadResponse downloadResponse) {
                    // A null response is reported as a failure with the request URL.
                    if (downloadResponse == null) {
                        httpModuleHandleListener.onFail(url, "data is null");
                    } else {
                        try {
                            JSONObject jsonObject = HttpResponses.asJsonObject(downloadResponse);
                            final JSONArray fanyi = jsonObject.getJSONArray("sentences");

                            List<TranslateWord> words = new ArrayList<>();
                            // Each element of "sentences" must have both orgSent and tranSent; a
                            // missing key throws and the whole result is reported through onFail
                            // instead.
                            for (int i = 0; i < fanyi.length(); i++) {
                                final JSONObject item = fanyi.getJSONObject(i);
                                String sentence = item.getString("orgSent");
                                String tranSent = item.getString("tranSent");
                                words.add(new TranslateWord(sentence, tranSent));
                            }

                            httpModuleHandleListener.onComplete(word, words);
                        } catch (Exception e) {
                            httpModuleHandleListener.onFail(url, "parse fanyi is null");
                        }
                    }
                }
            }), httpPost);
        } catch (Exception e) {
            // Reached when building the request fails, so the fixed URL is reported because no
            // response URL exists.
            httpModuleHandleListener.onFail("http://fanyi.youdao.com/appapi/tran?doctype=json&model=MI_NOTE_LTE&mid=4.4.4&vendor=xiaomi&screen=1080x1920&version=2.3.0&keyfrom=fanyi.2.3.0.android", e.getMessage());
        }
    }

    /**
     * For an input such as "apple", a local hit calls onComplete right away, within this call,
     * with no request made. Other inputs, and English words not found locally, go to the network.
     */
    public void queryLine(final String line, final HttpModuleHandleListener httpModuleHandleListener) {
        if (isEngWord(line)) {
            //先获取本地查询
            DictLookUp lookUp = new DictLookUp();
            WordQuery wq = lookUp.query(line);
            if (wq != null) {
                httpModuleHandleListener.onComplete(line, wq);
                return;
            }
        }
        //否则，走网络查询
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("q", line));
        nameValuePairs.add(new BasicNameValuePair("type", "AUTO"));
        try {
            String url = "http://fanyi.youdao.com/appapi/translate?from=voice&doctype=json&model=MI_NOTE_LTE&mid=4.4.4&vendor=xiaomi&screen=1080x1920&version=2.3.0&keyfrom=fanyi.2.3.0.android";
            final HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs, "utf-8");
            httpPost.setEntity(formEntity);

            AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTask.DownloadTaskListener() {
                @Override
                public void onComplete(final String url, DownloadResponse downloadResponse) {
                    if (downloadResponse == null) {
                        httpModuleHandleListener.onFail(url, "data is null");
                    } else {
                        try {
                            JSONObject jsonObject = HttpResponses.asJsonObject(downloadResponse);
                            // The translation is read from fanyi.trans; a missing object or key
                            // ends in onFail with the response URL.
                            final JSONObject fanyi = jsonObject.getJSONObject("fanyi");
                            String means = fanyi.getString("trans");

                            WordQuery wq = new WordQuery();
                            // Each URL-decode falls back to the raw string if decoding throws, so
                            // a result is still delivered.
                            try {
                                wq.setWord(URLDecoder.decode(line, "utf-8"));
                            } catch (Exception e) {
                                wq.setWord(line);
                            }

                            try {
                                wq.setMean(URLDecoder.decode(means, "utf-8"));
                            } catch (Exception e) {
                                wq.setMean(means);

                            }

                            httpModuleHandleListener.onComplete(line, wq);
                        } catch (Exception e) {
                            httpModuleHandleListener.onFail(url, "parse fanyi is null");
                        }
                    }
                }
            }), httpPost);
        } catch (Exception e) {
            httpModuleHandleListener.onFail("http://fanyi.youdao.com/appapi/translate?from=voice&doctype=json&model=MI_NOTE_LTE&mid=4.4.4&vendor=xiaomi&screen=1080x1920&version=2.3.0&keyfrom=fanyi.2.3.0.android", e.getMessage());
        }
    }

    /**
     * Posts q, pos and type, and leaves parsing of the response to
     * ProcotolParseUtil.parseWordQuery.
     */
    public void queryWord(final String word, final HttpModuleHandleListener httpModuleHandleListener) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("q", word));
        nameValuePairs.add(new BasicNameValuePair("pos", "yidu"));
        nameValuePairs.add(new BasicNameValuePair("type", "1"));
        try {
            // This form entity is built with the utf-8 charset, like the other queries, matching
            // the Content-Type header.
            final HttpPost httpPost = new HttpPost("http://dict.youdao.com/jsonresult");
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));

            AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTask.DownloadTaskListener() {
                @Override
                public void onComplete(final String url, DownloadResponse downloadResponse) {
                    if (downloadResponse == null) {
                        httpModuleHandleListener.onFail(url, "data is null");
                    } else {
                        // The parsed result is wrapped in a map under "wordResult" before it
                        // reaches onComplete.
                        Map<String, Object> result = new HashMap<String, Object>();
                        result.put("wordResult", ProcotolParseUtil.parseWordQuery(downloadResponse, word));
                        httpModuleHandleListener.onComplete(word, result);
                    }
                }
            }), httpPost);
        } catch (Exception e) {
            httpModuleHandleListener.onFail("http://dict.youdao.com/jsonresult", e.getMessage());
        }
    }

}
