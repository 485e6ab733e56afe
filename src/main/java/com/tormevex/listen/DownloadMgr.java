/*
 * Tracks download progress per id in a map held by a lazily created singleton, and starts an
 * article's audio download only when its file is absent and no progress is recorded. Callers
 * register an id with addDownload, then update it with refreshProgress and stopDownload.
 * getProgress reports 100 once stopDownload has marked the entry.
 */
package com.tormevex.listen;

import android.content.Context;

import com.tormevex.appupdate.AppDData;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.data.ListenActicle;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用中下载管理器
 */

public class DownloadMgr {
	private Map<String, DownloadData> datas = new HashMap<String, DownloadData>();

	private DownloadMgr() {
	}

	private static DownloadMgr adAppMgr = null;

	public synchronized static DownloadMgr getAdAppMgr() {
		if (adAppMgr == null) {
			adAppMgr = new DownloadMgr();
		}
		return adAppMgr;
	}
	
	public static boolean downloadAllowed(Context context) {
		boolean down_2g = SuperDataMan.getPref(SuperDataMan.SETTING_2G, false);
		// Wi-Fi always allows downloading; otherwise there must be a network connection and the 2G
		// setting must be on, which defaults to false.
		return AndroidUtils.isWifiAccess(context) || (AndroidUtils.checkNetwork(context) && down_2g);
	}
	
	public void startListenDownload(Context context, ListenActicle acticle) {
		if (!FileDownload.isExistFile(acticle.getMp3path())) {
			int p = getAdAppMgr().getProgress(acticle.getMp3path());
			// An id that is registered but still at progress 0 falls through and starts a new
			// download.
			if (p > 0) {
				ToastUtils.show("已开始下载,请等待");
			} else {
				AppDData appDData = new AppDData(acticle.getMp3path(), acticle.getTitle());
				appDData.setFileName(acticle.getMp3path());
				FileDownload appDownload = new FileDownload(context, appDData);
				appDownload.startDownload();
			}
		}
	}

	public int getProgress(String id) {
		DownloadData dd = datas.get(id);
		if (dd != null) {
			// For example, an entry at progress 40 returns 100 after stopDownload; an unknown id
			// returns 0.
			return dd.status == DownloadData.SUCCESS ? 100 : dd.progress;
		} else {
			return 0;
		}
	}

	public boolean isDownloaded(String id) {
		DownloadData dd = datas.get(id);
		// True for any registered id, even one still in progress.
		return dd != null;
	}

	public synchronized void addDownload(String id) {
		DownloadData dd = datas.get(id);
		if (dd == null) {
			DownloadData newData = new DownloadData();
			datas.put(id, newData);
		}
	}

	public void refreshProgress(String id, int progress) {
		DownloadData dd = datas.get(id);
		if (dd != null) {
			dd.progress = progress;
		}		
	}

	public void stopDownload(String id) {
		DownloadData dd = datas.get(id);
		if (dd != null) {
			dd.status = DownloadData.SUCCESS;
		}		
	}

	public void removeDownload(String id) {
		datas.remove(id);
	}

	class DownloadData {
		public int progress;
		public int status;
		/**
		 * This is the status stopDownload sets, and getProgress treats it as complete.
		 */
		public static final int SUCCESS = 2;
	}

}
