/*
 * Looks up English words and translates lines. query answers from the local DictLookUp first; on a
 * miss it posts the word as a form to a dictionary endpoint on a background DownloadTask. It hands
 * the parsed WordQuery to the listener under the "wordResult" key. queryFromNetwork does the same
 * without the local step, and query1 answers at once with a fixed entry. queryLine sends a whole
 * line to a translation endpoint and returns the first translation string. getCacheQuery and
 * putCacheQuery keep WordQuery objects as Gson JSON in preferences, keyed by word.
 */
package com.tormevex.listen;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.DownloadResponse;
import com.tormevex.base.http.DownloadTask;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.HttpResponses;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AsyncTasks;
import com.tormevex.rtranslate.DictLookUp;
import com.tormevex.rtranslate.ProcotolParseUtil;
import com.tormevex.rtranslate.WordQuery;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class SpeakDataMan extends SuperDataMan{

    private static SpeakDataMan speakDataMan = null;

    private SpeakDataMan(){

    }

    /**
     * Lazily created singleton; synchronized so concurrent first calls share one instance.
     */
    public static synchronized SpeakDataMan getSpeakDataMan(){
        if(speakDataMan == null){
            speakDataMan = new SpeakDataMan();
        }
        return speakDataMan;
    }

    /**
     * Builds an entry with fixed mean and spell and the current time as query time. It calls
     * onComplete synchronously on the caller's thread; with a null listener the call does nothing.
     */
    public void query1(final String word, final HttpModuleHandleListener httpModuleHandleListener){
        WordQuery wq = new WordQuery();
        wq.setWord(word);
        wq.setMean("test");
        wq.setQueryTime(System.currentTimeMillis());
        wq.setSpell("test");

        if(httpModuleHandleListener != null){
            Map<String, Object> datas = new HashMap<String, Object>();
            datas.put("wordResult", wq);
            httpModuleHandleListener.onComplete(wq, datas);
        }
    }

    /**
     * Unlike query1, this dereferences the listener on every path, so the listener must not be
     * null.
     */
    public void queryFromNetwork(final String word, final HttpModuleHandleListener httpModuleHandleListener){
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("q", word));
        nameValuePairs.add(new BasicNameValuePair("pos", "yidu"));
        nameValuePairs.add(new BasicNameValuePair("type", "1"));
        try {
            HttpPost httpPost = new HttpPost("http://dict.youdao.com/jsonresult");
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            // The explicit charset makes non-ASCII words URL-encoded as UTF-8 in the body.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            // The request runs off the calling thread; the listener is called later from the
            // DownloadTask callback.
            AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTask.DownloadTaskListener() {
                @Override
                public void onComplete(String input, DownloadResponse dr) {
                    // A null response means the download produced nothing; it is reported as a
                    // failure with the task's input.
                    if (dr == null) {
                        httpModuleHandleListener.onFail(input, "data is null");
                    } else {
                        Map<String, Object> result = new HashMap<String, Object>();
                        result.put("wordResult", ProcotolParseUtil.parseWordQuery(dr, word));
                        httpModuleHandleListener.onComplete(word, result);
                    }
                }
            }), httpPost);

        } catch (Exception e) {
            // Failures while building or queueing the request, such as an unsupported encoding,
            // report the endpoint as the input.
            httpModuleHandleListener.onFail("http://dict.youdao.com/jsonresult",e.getMessage());
        }
    }


    public void query(final String word, final HttpModuleHandleListener httpModuleHandleListener) {
        new DictLookUp();
        WordQuery wq = DictLookUp.query(word);
        // A local hit completes synchronously and returns before any request is built.
        if(wq != null){
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("wordResult", wq);
            httpModuleHandleListener.onComplete(word, result);
            return;
        }

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("q", word));
        nameValuePairs.add(new BasicNameValuePair("pos", "yidu"));
        nameValuePairs.add(new BasicNameValuePair("type", "1"));
        try {
            HttpPost httpPost = new HttpPost("http://dict.youdao.com/jsonresult");
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTask.DownloadTaskListener() {
                @Override
                public void onComplete(String input, DownloadResponse dr) {
                    if (dr == null) {
                        httpModuleHandleListener.onFail(input, "data is null");
                    } else {
                        Map<String, Object> result = new HashMap<String, Object>();
                        result.put("wordResult", ProcotolParseUtil.parseWordQuery(dr,word));
                        httpModuleHandleListener.onComplete(word, result);
                    }
                }
            }), httpPost);

        } catch (Exception e) {
            httpModuleHandleListener.onFail("http://dict.youdao.com/jsonresult",e.getMessage());
        }
    }

    public void queryLine(final String line, final HttpModuleHandleListener httpModuleHandleListener) {

        try {
            // String.valueOf turns a null line into the text "null" before encoding, so the
            // request is still sent.
            String url = "http://fanyi.youdao.com/openapi.do?keyfrom=YOUR_KEYFROM&key=YOUR_API_KEY&type=data&doctype=json&version=1.1&q=" + URLEncoder.encode(String.valueOf(line), "utf-8");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("q", "1"));

            fullRequestParams(nameValuePairs);

            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTask.DownloadTaskListener() {
                @Override
                public void onComplete(String input, DownloadResponse dr) {
                    if (dr == null) {

                        httpModuleHandleListener.onFail(input, "data is null");
                    } else {
                       // A missing or malformed "translation" array is logged, and the listener
                       // still gets onComplete with an empty string, not onFail.
                       String translateLine = "";
                        try {
                            translateLine = HttpResponses.asJsonObject(dr).getJSONArray("translation").getString(0);
                        }catch (Exception e){
                            Log.w("translateline", e);
                        }

                        httpModuleHandleListener.onComplete(line, translateLine);
                    }
                }
            }), httpPost);

        } catch (Exception e) {
            // Errors while building the URL or request are reported with an empty input string.
            httpModuleHandleListener.onFail("",e.getMessage());
        }
    }

    public WordQuery getCacheQuery(String word){
        // Keys are the prefix plus the word as given, so lookups are case-sensitive: "Word" and
        // "word" are cached separately.
        String content = getPref("wordv1.0.6_"+word, "");
        WordQuery query = null;
        if(TextUtils.isEmpty(content)){
            return null;
        }else {
            try{
                // Malformed cached JSON throws JsonSyntaxException, which is swallowed, so the
                // method returns null as it would on a miss.
                query = ETMan.getMananger().getGson().fromJson(content, WordQuery.class);
            }catch (JsonSyntaxException je){

            }
        }
        return query;
    }

    public void putCacheQuery(WordQuery wordQuery){
        // Entries without a word are skipped, since the word forms the key.
        if(wordQuery != null && !TextUtils.isEmpty(wordQuery.getWord())){
            String content = ETMan.getMananger().getGson().toJson(wordQuery);
            savePref("wordv1.0.6_"+wordQuery.getWord(), content);
        }
    }
}
