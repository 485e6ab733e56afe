/*
 * Starts the download of a listening article with a check for an existing file, network access and
 * the cellular-download setting, and caches the article's details.
 */
package com.tormevex.listen;

import android.content.Context;
import android.view.View;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.DialogUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.data.ListenActicle;

public class DownloadUtils {
	
	public static void download(final ListenActicle news, final Context context) {
		String mp3Path = news.getMp3path();
		boolean isDownloaded = ListenDataMan.getListenDataMan().containDownloadListen(news);
		// A file already at the mp3 path only needs recording in the download list, with no
		// duplicate entry.
		if (FileDownload.isExistFile(mp3Path)) {
			ToastUtils.show("已下载，无须重新下载");
			if (!isDownloaded) {
				ListenDataMan.getListenDataMan().saveDownloadListen(news);
			}
		} else {
			// The article is recorded before the network checks, so it stays in the list even when
			// no download starts.
			ListenDataMan.getListenDataMan().saveDownloadListen(news);
			if (DownloadMgr.downloadAllowed(context)) {
				ToastUtils.show("已加入下载队列，请到下载管理中查看");
				cacheFile(news, context);
				DownloadMgr.getAdAppMgr().startListenDownload(context, news);
			} else {
				// Without a network, only a toast is shown. With a network that is not allowed,
				// the user is asked to enable cellular downloads.
				if (!AndroidUtils.checkNetwork(context)) {
					ToastUtils.show("网络连接失败");
				} else {
					String title = "确定打开2G/3G/4G网络下载开关吗？";
					String text = "使用2G/3G/4G网络下载会消耗流量，请慎重设置";
					DialogUtils.showConfirmNormalDia(title, text, "打开下载开关", "取消下载", context,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Confirming saves the cellular setting to true and then
									// queues the download exactly as the allowed branch does.
									SuperDataMan.savePref(SuperDataMan.SETTING_2G, true);
									ToastUtils.show("已加入下载队列，请到下载管理中查看");
									cacheFile(news, context);
									DownloadMgr.getAdAppMgr().startListenDownload(context, news);
								}
							});
				}
			}
		}
	}

	public static void cacheFile(final ListenActicle la, final Context context) {
		// Fetches the article by id and saves the result as the last listened article; a failure
		// or null data shows a toast.
		ListenDataMan.getListenDataMan().listArticle(la.getId(), new HttpModuleHandleListener() {
			@Override
			public void onFail(Object input, String msg) {
				ToastUtils.show("无法获取听力文件");
			}

			@Override
			public void onComplete(Object input, Object datas) {
				if (datas == null) {
					ToastUtils.show("无法获取听力文件");
					return;
				}
				ListenDataMan.getListenDataMan().saveLastListenActicle((ListenActicle) datas);
			}

		});
	}

}
