/*
 * Fetches update details from a fixed endpoint and reports them through a listener, and records in
 * preferences whether the update prompt was shown today. A lazily created singleton, listAppUpdate
 * posts form-encoded parameters on an executor via DownloadTask. The reply is parsed into an
 * AppUpdate, followed by onComplete or onFail.
 */
package com.tormevex.appupdate;

import com.tormevex.base.ETApplication;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.DownloadResponse;
import com.tormevex.base.http.DownloadTask;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.AsyncTasks;
import com.tormevex.rtranslate.ProcotolParseUtil;
import com.tormevex.base.util.TimeUtil;
import com.tormevex.base.util.XiaoYouLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public class AppUpdateDataMan extends SuperDataMan {

	private static AppUpdateDataMan appUpdateDataMan;
	private AppUpdateDataMan(){
		
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized AppUpdateDataMan getAppUpdateDataMan() {
		if (appUpdateDataMan == null) {
			appUpdateDataMan = new AppUpdateDataMan();
		}
		return appUpdateDataMan;
	}
	
	public void listAppUpdate(final HttpModuleHandleListener httpModuleHandleListener){
		String url = "http://update.example/api/api.s?h="+UserConfig.APP_UPDATE_HANDLER;
		Map<String, String> maps = new HashMap<String, String>();
		
		// When offline, fails at once with empty url and message, and sends no request.
		if(!AndroidUtils.isNetworkConnected(ETApplication.getInstance())){
			httpModuleHandleListener.onFail("", "");
			return;
		}
		
		XiaoYouLog.d("request url:" + url);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		// Fills the form parameters using the method inherited from SuperDataMan.
		fullRequestParams(nameValuePairs);
		
		try {
			HttpPost request = new HttpPost(url);
			request.setHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			AsyncTasks.safeExecuteOnExecutor(new DownloadTask(new DownloadTask.DownloadTaskListener() {

				@Override
				public void onComplete(String url, DownloadResponse responseStr) {
					JSONObject jobject = null;
					// A null response fails; when parse returns null, neither callback is invoked.
					if (responseStr == null) {
						httpModuleHandleListener.onFail(url, "data is null");
					} else {
						jobject = ProcotolParseUtil.parse(responseStr);
						if(jobject != null){
							try {
								AppUpdate appUpdate = new AppUpdate();
								// getString and getInt throw if a key is missing or mistyped, so
								// all five fields are required, and any miss reports "json parse
								// error".
								appUpdate.setTitle(jobject.getString("title"));
								appUpdate.setUrl(jobject.getString("url"));
								appUpdate.setRemark(jobject.getString("remark"));
								appUpdate.setVer(jobject.getString("ver"));
								appUpdate.setVerCode(jobject.getInt("verCode"));
								httpModuleHandleListener.onComplete(url, appUpdate);
							} catch (Exception e) {
								httpModuleHandleListener.onFail(url, "json parse error");
							}
						}
						
					}
				}
			}), new HttpUriRequest[] { request });
		} catch (Exception e) {
			// Errors while building or submitting the request are reported with the exception's
			// message.
			XiaoYouLog.d("fail to fetch data: ", e);
			httpModuleHandleListener.onFail(url, e.getMessage());
		}
	}
	
	public boolean isShowUpdateToday(){
		String today = TimeUtil.getDate(System.currentTimeMillis());
		// True only if setShowUpdateToday stored the same date string that TimeUtil.getDate gives
		// for now.
		return getPref("config_update_today", "").equals(today);
	}
	
	public void setShowUpdateToday(){
		String today = TimeUtil.getDate(System.currentTimeMillis());
		savePref("config_update_today", today);
	}
}
