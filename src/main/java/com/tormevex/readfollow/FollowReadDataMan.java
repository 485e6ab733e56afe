/*
 * Provides one shared instance that combines three concerns. It plays follow-read audio through a
 * single static MediaPlayer and reports start and completion to one listener. It stores switches
 * (auto-share voice, loop mode) in preferences through SuperDataMan. It fetches follow-read
 * articles over HTTP. Each request goes through SuperDataMan.handle with a converter that parses
 * the JSON into FollowRead objects via ReflectionUtil and Base64-decodes then decrypts each
 * non-empty content field. listFollowReads also caches the decoded list per id and source and
 * serves that cache before the network result.
 */
package com.tormevex.readfollow;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.EncryptUtil;
import com.tormevex.base.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FollowReadDataMan extends SuperDataMan {
	
    private static FollowReadDataMan readDataMan = null;
    private static MediaPlayer mMediaPlayer;
    
    
    private FollowReadDataMan() {
    }

    /**
     * Synchronized lazy creation, so concurrent first callers get the same instance.
     */
    public synchronized static FollowReadDataMan getDataMan() {
        if (readDataMan == null) {
        	readDataMan = new FollowReadDataMan();
        }
        return readDataMan;
    }
    
    
    /**
     * 获取自动分享录音开关
     */
    public boolean isAuotoShareVoice(){
    	// An unset preference reads as 1, so auto-share is on until closeAuotoShareVoice stores 0.
    	return getPref("kouyu_auto_share_voice", 1) == 1 ? true : false;
    }
    
    /**
     * 开启分享录音开关
     */
    public void openAuotoShareVoice(){
    	 savePref("kouyu_auto_share_voice", 1);
    }
    
    /**
     * 关闭分享录音开关
     */
    public void closeAuotoShareVoice(){
    	 savePref("kouyu_auto_share_voice", 0);
    }
    
    
    public static interface PlayListener {

        public void start(int duration);

        public void complete(int duration);
    }

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    /**
     * Only one listener is kept; a later setPlayListener call replaces the earlier one for every
     * subsequent playback.
     */
    private PlayListener playListener;

    /**
     * The player is static and created on first use, so every caller shares and drives the same
     * instance.
     */
    public synchronized MediaPlayer getMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }

        return mMediaPlayer;
    }

    public void stop() {
        // Goes through getMediaPlayer, so calling stop before any playback creates an idle player.
        MediaPlayer mp = getMediaPlayer();
        if (mp.isPlaying()) {
            mp.stop();
        }
    }

    public synchronized void startMediaPlayer(String audioUrl) {
        MediaPlayer mediaPlayer = getMediaPlayer();
        try {

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (playListener != null)
                        playListener.complete(mp.getDuration());
                }
            });
            // Returns the shared player to the idle state, which setDataSource needs after any
            // earlier playback or failure.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioUrl);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (playListener != null)
                        playListener.start(mp.getDuration());
                }
            });
            // Synchronous prepare blocks the calling thread until the source is ready; any
            // exception in these steps is swallowed, so the listener gets no callback on failure.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
        }

    }
	
	/**
     * 通过搜索词获取跟读文章
     */
	public void queryFollowReadByWords(String word, HttpModuleHandleListener httpModuleHandleListener) {
		String method = "QueryFollowReadByKeywordHandler";
		// Sends the keyword as a form pair rather than in the URL.
		String url = "http://api.example/readapi/api.s?" + "h=" + method;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("keyword", word));
		Map<String, String> params = new HashMap<String, String>();
		this.handle(url, nameValuePairs, httpModuleHandleListener, new IHttpJsonConvert() {
            
            @SuppressWarnings({ "rawtypes", "unchecked" })
            public Object convert(String json) {
                List<FollowRead> acticles = new ArrayList<FollowRead>();
                try {
                    Class clazz = FollowRead.class;
                    Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    // On any exception the converter returns what acticles held at that point: the
                    // empty list if parsing failed, or the filled list with only some contents
                    // decoded if decryption failed partway.
                    acticles = (List<FollowRead>) ReflectionUtil.fillMapByReflect(clazz, result);
                    if (acticles != null) {
                        for (FollowRead fr : acticles) {
                            String content = fr.getContent();
                            if (!TextUtils.isEmpty(content)) {
                                content = EncryptUtil.decrypt(EncryptUtil.decodeBase64(content));
                                fr.setContent(content);
                            }                           
                        }
                    }

                } catch (Exception e) {
                }
                return acticles;
            }
        });
	}

	public void listPeiyinPreviewFollowRead(String id, HttpModuleHandleListener httpModuleHandleListener) {
		String method = "QueryPeiyinPreviewHandler";
		// The id is concatenated into the query string as given, without encoding.
		String url = "http://api.example/readapi/api.s?" + "h=" + method + "&id=" + id;
		Map<String, String> params = new HashMap<String, String>();
        this.handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            
            @SuppressWarnings("unchecked")
            public Object convert(String json) {
                List<FollowRead> acticles = new ArrayList<FollowRead>();
                try {
                    Class clazz = FollowRead.class;
                    Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = (List<FollowRead>) ReflectionUtil.fillMapByReflect(clazz, result);
                    if (acticles != null) {
                        for (FollowRead fr : acticles) {
                            String content = fr.getContent();
                            if (!TextUtils.isEmpty(content)) {
                                content = EncryptUtil.decrypt(EncryptUtil.decodeBase64(content));
                                fr.setContent(content);
                            }                           
                        }
                    }
                } catch (Exception e) {
                }
                return acticles;
            }
        });
	}
	
    /**
     * 列表
     */
    public void listFollowReads(String id, String source, HttpModuleHandleListener httpModuleHandleListener) {
        String method = "QueryNewFollowReadHandler";
        String url = "http://api.example/readapi/api.s?" + "h=" + method + "&id=" + id + "&source=" + source;
        // The cache key combines id and source; id "12" with source "a" reads
        // "followread_article_12_a".
        List<FollowRead> frs = loadFollowReads(id, source);
        if(frs.size() > 0){
        	// When a cache exists, the caller gets the cached list at once. The caller's listener
        	// is then swapped for a no-op, so the network reply only refreshes the cache and
        	// produces no second callback to the caller.
        	httpModuleHandleListener.onComplete(url, frs);
        	httpModuleHandleListener = new HttpModuleHandleListener() {
				//直接回调缓存的数据，再请求服务器的数据
				@Override
				public void onFail(Object input, String errorMsg) {
				}
				
				@Override
				public void onComplete(Object input, Object result) {
				}
			};
        }
        Map<String, String> params = new HashMap<String, String>();
        this.handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            
            @SuppressWarnings("unchecked")
            public Object convert(String json) {
                List<FollowRead> acticles = new ArrayList<FollowRead>();
                try {
                    Class clazz = FollowRead.class;
                    Map result = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    acticles = (List<FollowRead>) ReflectionUtil.fillMapByReflect(clazz, result);
                    if (acticles != null) {
                        for (FollowRead fr : acticles) {
                            String content = fr.getContent();
                            if (!TextUtils.isEmpty(content)) {
                                content = EncryptUtil.decrypt(EncryptUtil.decodeBase64(content));
                                fr.setContent(content);
                            }                           
                        }
                    }
                    // Runs after decryption, so the cache stores decoded content and
                    // loadFollowReads does not decode it again.
                    saveFollowReads(acticles, id, source);
                } catch (Exception e) {
                }
                return acticles;
            }
        });
    }
	
	public void detailFollowRead(String id, HttpModuleHandleListener httpModuleHandleListener) {
		String method = "QueryDetailFollowReadHandler";
		String url = "http://api.example/readapi/api.s?" + "h=" + method + "&id=" + id;
		Map<String, String> params = new HashMap<String, String>();
        this.handle(url, params, httpModuleHandleListener, new IHttpJsonConvert() {
            
            @SuppressWarnings({ "rawtypes", "unchecked" })
            public Object convert(String json) {
                FollowRead read = null;
                try {
                    Class clazz = FollowRead.class;
                    Map map = ETMan.getMananger().getGson().fromJson(json, HashMap.class);
                    // The article object is read from the response's "data" entry; null is
                    // returned if parsing fails.
                    Map result = (Map) map.get("data");
                    read = (FollowRead) ReflectionUtil.fillObjectByReflect(clazz, result);
                } catch (Exception e) {
                }
                return read;
            }
        });
	}
	
	public List<FollowRead> loadFollowReads(String id, String source) {
        String json = getPref("followread_article_" + id + "_" +source, "");
        List<FollowRead> list = null;
        // An empty or missing preference yields an empty list.
        if (TextUtils.isEmpty(json)) {
            list = new ArrayList<FollowRead>();
        } else {
            // Wraps the parsed list under a "datas" key before passing it to
            // ReflectionUtil.fillMapByReflect, the same helper the converters call on parsed
            // response maps.
            List data = ETMan.getMananger().getGson().fromJson(json, List.class);
            Map<String, Object> datas = new HashMap<String, Object>();
            datas.put("datas", data);
            list = (List<FollowRead>) ReflectionUtil.fillMapByReflect(FollowRead.class, datas);
        }
        return list;
    }

    public void saveFollowReads(List<FollowRead> las, String id, String source) {
        String data = ETMan.getMananger().getGson().toJson(las);
        savePref("followread_article_" + id  + "_" +source, data);
    }

    public void setPlayModelType(int type) {
        savePref("followread_play_model", type);
    }

    /**
     * The default 1 makes isActicleCircle true and this false; a stored 0 selects single-line
     * looping, and any other value makes both false.
     */
    public boolean isSingleLineCircle() {
        return getPref("followread_play_model", 1) == 0 ? true : false;
    }

    public boolean isActicleCircle() {
        return getPref("followread_play_model", 1) == 1 ? true : false;
    }
	
}
