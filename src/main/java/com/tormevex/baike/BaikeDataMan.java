/*
 * Builds request URLs for the article and category endpoints and passes them to the inherited
 * handle method. Each request carries a converter that turns the JSON reply into model objects and
 * copies fetched articles into BaikeHSQLDataMan. Preferences hold the cached category list, a
 * sound flag for video lists and a paging index per channel and per day. pullData without an index
 * reads that stored index, and each non-empty reply advances it, so repeated calls on one day move
 * through the server's pages and start again at 0 on a new day. All access goes through the lazily
 * created singleton.
 */
package com.tormevex.baike;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.ReflectionUtil;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.comment.Comment;
import com.tormevex.ebase.data.BaikeActicle;
import com.tormevex.ebase.data.BaikeActiclesList;
import com.tormevex.ebase.data.Note;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BaikeDataMan  extends SuperDataMan {


	private static BaikeDataMan baikeDataMan = null;


	private BaikeDataMan()
	{

	}


	public static synchronized BaikeDataMan getBaikeDataMan(){
		if(baikeDataMan==null){
			baikeDataMan = new BaikeDataMan();
		}
		return baikeDataMan;
	}

	/**
	 * The category is URL-encoded into the query string. If encoding fails the listener gets
	 * onFail(null, null) and no request is sent. Malformed JSON makes the converter return null.
	 */
	public void queryBaikeByCategory(String category,int page,final HttpModuleHandleListener httpModuleHandleListener)
	{

			String pullUrl ;
			try {
				pullUrl = "http://media-api.example/service"+"/api.s?h=QueryVideoByCategoryHandler"+"&page="+page+"&code="+ URLEncoder.encode(category,"utf-8");
			} catch (UnsupportedEncodingException e) {
				httpModuleHandleListener.onFail(null,null);
				return;
			}
			handle(pullUrl,new Object(), httpModuleHandleListener, new IHttpJsonConvert() {
				@Override
				public Object convert(String json) {
					Object o = null;
					try{
						o = ETMan.getMananger().getGson().fromJson(json,BaikeActiclesList.class);
					}catch (JsonSyntaxException t){

					}
					return o;
				}
			});


	}

	/**
	 * Stores the whole category list as one JSON preference; getCacheBaikeVideo reads it back and
	 * returns null while nothing has been stored.
	 */
	public void putCacheBaikeCategory(BaikeCategoryData bm) {
        String json = ETMan.getMananger().getGson().toJson(bm);
		savePref("cache_baike_video", json);
	}

	public BaikeCategoryData getCacheBaikeVideo() {
		String json = getPref("cache_baike_video", "");
		return TextUtils.isEmpty(json)?null:ETMan.getMananger().getGson().fromJson(json,BaikeCategoryData.class);
	}


    /**
     * Fetches the category index; any exception during parsing makes the converter return null.
     */
    public void pullBaikeVideoCategory(final HttpModuleHandleListener httpModuleHandleListener)
	{

        BaikeActicle news = new BaikeActicle();
        String pullUrl = "http://media-api.example/service"+"/api.s?h=QueryBaikeVideoIndexHandler";
        handle(pullUrl,news,httpModuleHandleListener,new IHttpJsonConvert(){
            @Override
            public Object convert(String json) {
                Object o = null;
                try{
                    o = ETMan.getMananger().getGson().fromJson(json,BaikeCategoryData.class);
                }catch (Exception e){

                }
                return o;
            }
        });
	}

	/**
	 * Stored as an int, where 1 means true and any other value, including the default 0, means
	 * false.
	 */
	public boolean isVideoNotVoice() {
		return getPref("video_config_list_voice", 0)==1?true:false;
	}
	public void setVideoNotVoice(boolean notVoice) {
		savePref("video_config_list_voice", notVoice?1:0);
	}

	/**
	 * The key joins the channel and today's date string, so each new day reads the default index
	 * 0.
	 */
	private int  getRefreshIndex(String channel){
		String day  = TimeUtil.getDate(System.currentTimeMillis());
		String key = "baike_index_config_"+channel+"_"+day;
		int index = getPref(key, 0);
		return index;
	}

	private  void  saveRefreshIndex(String channel ,int index){
		String day  = TimeUtil.getDate(System.currentTimeMillis());
		savePref("baike_index_config_" + channel
				+ "_" + day, index);
	}

	public void pullData(int type,final String channel,final HttpModuleHandleListener httpModuleHandleListener){
		pullData(type,getRefreshIndex(channel),channel,httpModuleHandleListener);
	}




	/**
	 * Sends the note's fields as encoded form pairs, with newlines and tabs in the content turned
	 * into spaces and the ends trimmed. If encoding throws, the pairs after that point are left
	 * out, but the request still goes out. The converter returns a map with "acticle" and
	 * "comments" entries; on an exception the map may be partly filled or empty.
	 */
	public void listArticleByNote(Note note,HttpModuleHandleListener httpModuleHandleListener) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		try{
			String str  = note.getContent().replace("\n"," ").replace("\t"," ").trim();
			nameValuePairs.add(new BasicNameValuePair("content",  URLEncoder.encode(str, "utf-8")));
			nameValuePairs.add(new BasicNameValuePair("targetId", URLEncoder.encode(note.getTargetId(), "utf-8")));
			nameValuePairs.add(new BasicNameValuePair("targetTitle", URLEncoder.encode(note.getTargetTitle(),"utf-8")));
			nameValuePairs.add(new BasicNameValuePair("targetType", URLEncoder.encode(note.getTargetType(),"utf-8")));
		}catch (UnsupportedEncodingException t){

		}

		Map<String,Object>map = new HashMap<String,Object>();
		handle("http://media-api.example/service"+"/api.s?h=QueryDetailBaikeActicleByDigestHandler", nameValuePairs, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				Map<String,Object> rs = new HashMap<String, Object>();
				try{
					Class<?> c = BaikeActicle.class;

					Map<String,Object> result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					Map<String,Object> data = (Map<String,Object>)result.get("data");
					BaikeActicle acticle = (BaikeActicle) ReflectionUtil.fillObjectByReflect(c, data);
					if(acticle!=null&&!TextUtils.isEmpty(acticle.getContent())){
						// Only an article with non-empty content is stored, under the channel
						// "refresh".
						BaikeHSQLDataMan.getDbDataManager().saveActicle(acticle,"refresh");
					}
					Object ot = result.get("comments");
					result.put("datas",ot);
					ReflectionUtil.fillMapByReflect(Comment.class, result);
					List<Comment> atls = ReflectionUtil.fillMapByReflect(Comment.class, result);
					rs.put("acticle",acticle);
					rs.put("comments",atls);

				}catch (Exception r){

				}
				return rs;
			}
		});
	}


	/**
	 * If the database holds this article with content and its id is above 2, the listener is
	 * answered at once from that copy and then swapped for a listener that does nothing. The
	 * request still runs and re-saves the article but does not call back a second time. Otherwise
	 * the caller's listener receives the server result.
	 */
	public void listArticle(Long id,HttpModuleHandleListener httpModuleHandleListener) {

		BaikeActicle la = BaikeHSQLDataMan.getDbDataManager().listBaikeActicle(id);
		if(la!=null&&!TextUtils.isEmpty(la.getContent())&&la.getId()>2){
			httpModuleHandleListener.onComplete(id,la);
			httpModuleHandleListener = new HttpModuleHandleListener() {
				@Override
				public void onFail(Object input, String msg) {

				}

				@Override
				public void onComplete(Object input, Object datas) {

				}
			};
		}

		Map<String,String> params = new HashMap<String, String>();
		handle("http://media-api.example/service"+"/api.s?id="+id+"&h=QueryDetailBaikeActicleHandler", params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				BaikeActicle acticle = null;
				try{
					Class<?> c = BaikeActicle.class;
					Map<String,Object> result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					Map<String,Object> data = (Map<String,Object>)result.get("data");
				    acticle = (BaikeActicle) ReflectionUtil.fillObjectByReflect(c, data);
					if(acticle!=null&&!TextUtils.isEmpty(acticle.getContent())){
						BaikeHSQLDataMan.getDbDataManager().saveActicle(acticle,"refresh");
					}
				}catch (Exception r){
					// Any failure while parsing or saving makes the listener's result null.
					acticle = null;
				}
				return acticle;
			}
		});
	}


	/**
	 * Requests page `index` for `type`. The converter saves the parsed articles under `channel`
	 * and stores index+1 only if at least one came back. For example, index 3 with 10 items stores
	 * 4, while an empty reply leaves 3 and the next call asks for page 3 again.
	 */
	public void pullData(int type,int index,final String channel,final HttpModuleHandleListener httpModuleHandleListener){
		String url  = "http://media-api.example/service"+"/api.s?h=QueryBaikeActicleHandler"+"&type="+type+"&index="+index;
		final Map<String,String> params = new HashMap<String, String>();
		handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
			@Override
			public Object convert(String json) {
				List<BaikeActicle> acticles = new ArrayList<BaikeActicle>();
				try{
					Class<?> c = BaikeActicle.class;
					Map<String,Object> result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
					acticles = ReflectionUtil.fillMapByReflect(c, result);
					BaikeHSQLDataMan.getDbDataManager().saveActicles(acticles,channel);
					if(acticles!=null&&acticles.size()>0){
						saveRefreshIndex(channel, index+1);
					}
				}catch (Exception r){
				}
				return acticles;
			}
		});

	}


	
   
    
    
}
