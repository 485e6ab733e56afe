/*
 * Fetches word definitions and line translations and caches word results in preferences. Word
 * lookups go first to DictLookUp's local dictionary and fall back to a form POST, whose reply
 * ProcotolParseUtil turns into a WordQuery. Results reach the caller through
 * HttpModuleHandleListener, with the WordQuery stored under the "wordResult" key of a map. Network
 * requests run on an executor via AsyncTasks, so their callbacks arrive later, while a local hit
 * is reported before query returns. getCacheQuery and putCacheQuery share one preference key
 * scheme through the inherited getPref and savePref.
 */
package com.tormevex.rtranslate;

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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class SpeakDataMan extends SuperDataMan {
	
	
	/**
	 * Created lazily and guarded by the synchronized static getter, so concurrent first calls
	 * still share one instance.
	 */
	private static SpeakDataMan speakDataMan;
	
	
	private SpeakDataMan(){
		
		
	}
	
	public synchronized static SpeakDataMan getSpeakDataMan(){
		
		if(speakDataMan==null){
			
			speakDataMan=new SpeakDataMan();
		}
		
		return speakDataMan;
	}
	
	
/**
 * Reports a WordQuery with fixed values synchronously, without any lookup. Unlike the other
 * methods, it passes the WordQuery itself, not the word, as the first callback argument, and it
 * tolerates a null listener.
 */
public void query1(final String word, final HttpModuleHandleListener httpModuleHandleListener) {
		
	WordQuery wq=	new WordQuery();
	wq.setWord(word);
	wq.setMean("test");
	wq.setQueryTime(System.currentTimeMillis());
	wq.setSpell("test");
	
	if(httpModuleHandleListener!=null){
		Map<String ,Object> datas= new HashMap<>();
		datas.put("wordResult", wq);
	httpModuleHandleListener.onComplete(wq, datas);}
	
}

	
	
/**
 * The listener is called without a null check, so it must not be null. onFail receives the request
 * URL when the response is null, or the endpoint when building the request throws. On success the
 * "wordResult" entry is null if parsing failed.
 */
public void queryFromNetwork(final String word, final HttpModuleHandleListener httpModuleHandleListener) {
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
            public void onComplete(String url, DownloadResponse downloadResponse) {
            	if(downloadResponse==null){
            		httpModuleHandleListener.onFail(url,"data is null");}else{
            	Map<String ,Object> result= new HashMap<>();
            	result.put("wordResult", ProcotolParseUtil.parseWordQuery(downloadResponse,word));
            	httpModuleHandleListener.onComplete(word, result);
            		}
            }

            
        }),new HttpUriRequest[]{httpPost});
    } catch (Exception e) {
  
        httpModuleHandleListener.onFail("http://dict.youdao.com/jsonresult", e.getMessage());
    }
	

	
	
}

/**
 * Has the same request and callback contract as queryFromNetwork, but the network is used only
 * after DictLookUp.query returns null. A local hit calls onComplete on the caller's thread before
 * this method returns.
 */
public void query(final String word, final HttpModuleHandleListener httpModuleHandleListener){
	
	WordQuery wq=DictLookUp.query(word);
	if(wq!=null){
	Map<String ,Object> result= new HashMap<>();
	result.put("wordResult", wq);
	httpModuleHandleListener.onComplete(word, result);
	}else{
		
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
		            public void onComplete(String url, DownloadResponse downloadResponse) {
		            	if(downloadResponse==null){
		            		httpModuleHandleListener.onFail(url,"data is null");}else{
		            	Map<String ,Object> result= new HashMap<>();
		            	result.put("wordResult", ProcotolParseUtil.parseWordQuery(downloadResponse,word));
		            	
		            	httpModuleHandleListener.onComplete(word, result);
		            		}
		            }

		            
		        }),new HttpUriRequest[]{httpPost});
		    } catch (Exception e) {
		  
		        httpModuleHandleListener.onFail("http://dict.youdao.com/jsonresult", e.getMessage());
		    }
		
	}
	
	
}


/**
 * The text travels URL-encoded in the query string, while the form body carries q set to "1" plus
 * whatever fullRequestParams adds. String.valueOf turns a null line into the text "null", which is
 * then sent for translation.
 */
public void queryLine(final String line, final HttpModuleHandleListener httpModuleHandleListener) {
    try {

        String url= "http://fanyi.youdao.com/openapi.do?keyfrom=YOUR_KEYFROM&key=YOUR_API_KEY&type=data&doctype=json&version=1.1&q="+URLEncoder.encode(String.valueOf(line), "utf-8");
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        
        nameValuePairs.add(new BasicNameValuePair("q", "1"));
        this.fullRequestParams(nameValuePairs);
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        
        AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTask.DownloadTaskListener() {
            @Override
            public void onComplete(String url, DownloadResponse downloadResponse) {
            	if(downloadResponse==null){
            		httpModuleHandleListener.onFail(url,"data is null");}else{
            	String  translateLine = "";
            	try {
            		// Only the first element of the "translation" array is used. Any failure here,
            		// such as a missing key or an empty array, is logged and reported as an empty
            		// translation through onComplete, not through onFail.
            		translateLine =  HttpResponses.asJsonObject(downloadResponse).getJSONArray("translation").getString(0);
            		
            		
            	} catch (Exception e) {
            		Log.w("translateline", e);
            	
            		translateLine = "";
            	}
            		
            	// Unlike word queries, the second argument is the plain translated string rather
            	// than a map.
            	httpModuleHandleListener.onComplete(line, translateLine);
            		}
            }

          
        }),new HttpUriRequest[]{httpPost});
    } catch (Exception e) {
  
        // A failure while building the request reports an empty URL, unlike the word queries,
        // which report the endpoint.
        httpModuleHandleListener.onFail("", e.getMessage());
        
    }
    
    
}


/**
 * Returns null when nothing is stored under the prefixed key, or when the stored JSON does not
 * parse as a WordQuery, so callers cannot tell these two cases apart.
 */
public WordQuery getCacheQuery(String word){
	
	String content=getPref("wordv1.0.6_"+word, "");
	WordQuery wq=null;
	
	if(TextUtils.isEmpty(content)){
		
		wq=null;
	}else{
		
		try{
			
			wq=ETMan.getMananger().getGson().fromJson(content, WordQuery.class);
		}catch(JsonSyntaxException e){
			
			
		}
	}
	

	return wq;
}


/**
 * Null queries and queries with an empty word are skipped. Every stored entry is therefore keyed
 * by the prefix plus a non-empty word, which is exactly the key getCacheQuery reads back.
 */
public void putCacheQuery(WordQuery wordQuery){
	
	if(wordQuery!=null){
	 
	 if(!TextUtils.isEmpty(wordQuery.getWord())){
		 
		 String content=ETMan.getMananger().getGson().toJson(wordQuery); 
		 savePref("wordv1.0.6_"+wordQuery.getWord(), content);
	 }
	}
	
}


}
