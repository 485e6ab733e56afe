/*
 * Downloads one file described by an AppDData into a fixed directory on a background thread, and
 * shows its progress in a status-bar notification. When the server honours a byte range, it
 * resumes from a partial .temp file. startDownload spawns a DownloadThread, which derives the temp
 * and final paths, streams the HTTP body into the temp file, then renames it to the final name.
 * The thread reports back through DownloadHandler messages that carry a percentage in arg1; the
 * handler updates or cancels the notification and calls the DownloadListener on success. Download
 * state lives in AppDData and DownloadMgr, which the thread updates as it starts, progresses,
 * finishes or fails, and the static helpers rebuild the same final path from a file name.
 */
package com.tormevex.listen;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.tormevex.appupdate.AppDData;
import com.tormevex.base.http.HttpClientUtils;
import com.tormevex.base.util.Md5Util;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FileDownload {

	private DownloadThread downloadThread = null;
	/**
	 * Created in the constructor with the no-argument Handler constructor, so it binds to the
	 * Looper of the constructing thread; a FileDownload built on the main thread gets its
	 * notification updates and listener callback run there, not on the download thread.
	 */
	private DownloadHandler downloadHandler = null;
	Context mContext;
	public static final String BASE_PATH = "/sdcard/tatatimes/duotingyingyu";
	/**
	 * 通知管理器
	 */
	private NotificationManager mNotifyManager = null;
	/**
	 * 状态栏展示的通知
	 */
	private NotificationCompat.Builder mBuilder = null;

	/**
	 * Total size in bytes of the file being downloaded: the response's Content-Length, plus the
	 * resume offset when a partial response is accepted; it is the divisor for the progress
	 * percentage.
	 */
	private long mContentSize;
	public static final String ACCEPT_RANGES = "Accept-Ranges";
	public static final String CONTENT_RANGES = "Content-Range";
	private AppDData appDData;
	TaskStackBuilder stackBuilder = null;
	public static final String RANGES = "RANGE";
	public static final int DOWNLOAD_PROGRESS_MSG = 1;
	public static final int DOWNLOAD_SUCCESS_MSG = 2;
	public static final int DOWNLOAD_FAIL_MSG = 3;
	public static final int DOWNLOAD_CANCEL_MSG = 4;
	public static final int DOWNLOAD_START_MSG = 5;

	public FileDownload(Context mContext, AppDData appDData) {
		this.mContext = mContext;
		this.downloadHandler = new DownloadHandler(this, appDData);
		this.appDData = appDData;
	}

	/**
	 * Returns at once; the transfer, notification and listener callback all happen asynchronously.
	 */
	public void startDownload() {
		downloadThread = new DownloadThread(mContext);
		downloadThread.start();
	}

	/**
	 * Optional; called on the Handler's thread whenever a success message arrives, which also
	 * happens when the download is skipped or stopped early.
	 */
	DownloadListener downloadListener;

	public void setDownloadListener(DownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	/**
	 * 下载
	 */
	private class DownloadThread extends Thread {

		private Context mContext;
		/**
		 * Both paths are set by checkDownloadDir and must be set before downloadFile or
		 * defineFileName use them.
		 */
		private String filePathTemp = null;
		private String finaFilePath = null;

		public DownloadThread(Context nContext) {
			this.mContext = nContext;
		}

		@Override
		public void run() {
			try {
				// 检查下载目录
				checkDownloadDir();
				File apkFile = downloadFile();
				if (apkFile != null) {
					// The rename happens only when downloadFile returned the final File; a null
					// return (already registered, already running, stopped, or a status other than
					// 200/206) leaves the temp file where it is.
					defineFileName();
				}
				// Sent on every path that does not throw, null returns included, so the handler
				// cancels the notification and the listener fires even when nothing was fetched.
				downloadHandler.obtainMessage(DOWNLOAD_SUCCESS_MSG, 100, 0)
						.sendToTarget();
			} catch (Exception e) {
				// Any exception, including network errors and interruption, resets the entry to
				// waiting and unregisters the file name from DownloadMgr so a later attempt can
				// start.
				Log.w("AppDownload", e);
				appDData.changeWaiting();
				DownloadMgr.getAdAppMgr().removeDownload(appDData.getFileName());
			}
		}

		/**
		 * 检查下载目录
		 */
		private void checkDownloadDir() {
			String path = BASE_PATH;
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The temp and final names both come from Md5Util.MD5 of the file name, which lets the
			// static helpers below rebuild the final path from the same name.
			String nameHash = Md5Util.MD5(appDData.getFileName());
			filePathTemp = BASE_PATH + "/" + nameHash + ".temp";
			finaFilePath = BASE_PATH + "/" + nameHash;
		}

		private void defineFileName() {
			File file = new File(filePathTemp);
			// Only the temp file is moved; an existing final file is left as it is.
			if (file.exists()) {
				file.renameTo(new File(finaFilePath));
			}
		}

		/**
		 * 展示下载提示
		 */
		private void showAppDownloadNotify() {
			mNotifyManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification's tap intent targets the runtime class of the supplied Context,
			// launched through a task stack holding just that intent.
			Class cs = mContext.getClass();
			Intent notifyIntent = new Intent(mContext, cs);
			stackBuilder = TaskStackBuilder.create(mContext);
			stackBuilder.addNextIntent(notifyIntent);
			PendingIntent resultPendingIntent = stackBuilder
					.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

			mBuilder = new NotificationCompat.Builder(mContext);
			String name = appDData.getTitle();
			mBuilder.setContentTitle(name).setTicker("开始下载")
					.setContentIntent(resultPendingIntent);
			mBuilder.setSmallIcon(mContext.getApplicationInfo().icon);
			mBuilder.setProgress(100, 0, false);
			// The title's hashCode is the notification id, the same id DownloadHandler uses to
			// update and cancel it, so downloads with equal titles share one notification.
			mNotifyManager.notify(name.hashCode(), mBuilder.build());
		}

		/**
		 * 下载文件
		 */
		private File downloadFile() throws Exception {
			HttpGet get = new HttpGet(appDData.getResolvedUrl());
			HttpClient client = new DefaultHttpClient();
			HttpClientUtils.setTimeout(client, TIME_OUT);
			HttpClientUtils.setApn(client, mContext);
			int downLength = 0;
			File tempFile = new File(filePathTemp);
			if (tempFile.exists()) {
				// Resume offset is the temp file length minus 256 KiB (262,144 bytes), clamped at
				// 0, so the tail of the last attempt is fetched again; a 1,000,000-byte temp file
				// resumes at 737,856, and one under 262,144 bytes restarts at 0.
				downLength = (int) tempFile.length();
				downLength = Math.max(0, downLength - (256 * 1024));
			}
			// Returns before any request if DownloadMgr already lists this file name; otherwise
			// the name is registered before the request goes out.
			if (DownloadMgr.getAdAppMgr().isDownloaded(appDData.getFileName())) {
				return null;
			}
			DownloadMgr.getAdAppMgr().addDownload(appDData.getFileName());
			// HTTP header names are case-insensitive, so RANGE works as a Range request, e.g.
			// "bytes=737856-".
			get.setHeader(RANGES, "bytes=" + downLength + "-");
			HttpResponse response = client.execute(get);
			mContentSize = response.getEntity().getContentLength();
			// A resume is kept only when the server signals range support and also answers 206;
			// otherwise writing restarts at offset 0 of the temp file. On 206 the Content-Length
			// counts only the remaining bytes, so the offset is added back: 737,856 plus 500,000
			// remaining gives 1,237,856.
			if (!supportBreakPointDownload(response)
					|| response.getStatusLine().getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
				downLength = 0;
			} else {
				mContentSize = mContentSize + downLength;
			}
			int resultCode = response.getStatusLine().getStatusCode();
			if (resultCode == HttpStatus.SC_OK || resultCode == HttpStatus.SC_PARTIAL_CONTENT) {
				appDData.setContentLength((int) mContentSize);
				// 检查文件是否存在
				File apkFile = new File(finaFilePath);
				// If the final file already exists, nothing is fetched and that file is returned;
				// an entry already downloading or in the exception state returns null instead.
				if (!apkFile.exists()) {
					if (appDData.isDownloading()
							|| appDData.isException()) {
						return null;
					} else {
						appDData.changeDownloading();
						RandomAccessFile downFile = null;
						try {
							// 保存文件,如果不存在，则重新下载
							downFile = new RandomAccessFile(filePathTemp, "rw");
							// Seeking to the resume offset makes new bytes overwrite the
							// re-fetched tail and continue from there.
							downFile.seek(downLength);
							in = response.getEntity().getContent();
							byte buffer[] = new byte[4096];
							int readsize = in.read(buffer);
							// The notification is shown after the first read and before the start
							// and progress messages, since the handler needs mBuilder and
							// mNotifyManager set.
							showAppDownloadNotify();
							long time = System.currentTimeMillis();
							downloadHandler.obtainMessage(DOWNLOAD_START_MSG,
									0, 0).sendToTarget();
							while (readsize > 0 && isAlive()) {
								// interrupted() clears the thread's interrupt flag; the thrown
								// exception reaches run's catch, which resets the entry.
								if (interrupted()) {
									throw new InterruptedException();
								}
								downLength += readsize;
								downFile.write(buffer, 0, readsize);
								// Progress is sent at most once per 500 ms as a truncated float
								// percentage: 737,856 of 1,237,856 bytes gives 59.
								if (System.currentTimeMillis() - time > 500) {
									time = System.currentTimeMillis();
									downloadHandler.obtainMessage(
											DOWNLOAD_PROGRESS_MSG,
											(int) (((float) downLength / mContentSize) * 100),
											0).sendToTarget();
									DownloadMgr.getAdAppMgr().refreshProgress(
											appDData.getFileName(),
											(int) (((float) downLength / mContentSize) * 100));
								}
								// An exception state set elsewhere during the transfer ends it
								// here; the success message is still sent so the notification is
								// removed.
								if (appDData.isException()) {
									// 发送下载完成消息
									downloadHandler
											.obtainMessage(DOWNLOAD_SUCCESS_MSG,
													100, 0).sendToTarget();
									return null;
								}
								readsize = in.read(buffer);
							}
							// 发送下载完成消息
							downloadHandler.obtainMessage(DOWNLOAD_SUCCESS_MSG,
									100, 0).sendToTarget();
							// After a normal end of stream, DownloadMgr stops tracking the name
							// and the entry is marked completed, before run renames the file.
							DownloadMgr.getAdAppMgr().stopDownload(
									appDData.getFileName());
							appDData.changeCompleted();
						} finally {
							downFile.close();
						}
					}
				}
				return apkFile;
			} else {
				// Any status other than 200 or 206 marks the entry as an exception and returns
				// null, with the name still registered in DownloadMgr.
				appDData.changeException();
				return null;
			}
		}

		/**
		 * 判断服务器是否支持断点续传
		 * 
		 * @param response
		 * @return true-支持，false-不支持
		 */
		public boolean supportBreakPointDownload(HttpResponse response) {
			Header acceptRanges = response.getFirstHeader(ACCEPT_RANGES);
			Header contentRanges = response.getFirstHeader(CONTENT_RANGES);
			// True when Accept-Ranges is "bytes" in any case, when a Content-Range header is
			// present whose value does not start with "bytes", or when the status is 206.
			if ((acceptRanges != null && acceptRanges.getValue() != null && acceptRanges
					.getValue().equalsIgnoreCase("bytes"))
					|| (contentRanges != null && contentRanges.getValue() != null && !contentRanges
							.getValue().startsWith("bytes"))
					|| response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
				return true;
			}
			return false;
		}

		private InputStream in = null;
		public static final int TIME_OUT = 10000;
	}

	/**
	 * 下载进度处理
	 */
	private class DownloadHandler extends Handler {
		/**
		 * FileDownload is held weakly; mBuilder and mNotifyManager are read through it after
		 * showAppDownloadNotify has set them on the download thread.
		 */
		private WeakReference<FileDownload> utilReference = null;
		AppDData appDData;

		public DownloadHandler(FileDownload apkDownloadUtil, AppDData appDData) {
			utilReference = new WeakReference<FileDownload>(apkDownloadUtil);
			this.appDData = appDData;
		}

		@Override
		public void handleMessage(Message msg) {
			FileDownload apkDownloadUtil = utilReference.get();
			String name = appDData.getTitle();
			switch (msg.what) {
			case DOWNLOAD_PROGRESS_MSG:
				// arg1 carries the percentage computed by the download thread; the notification is
				// rebuilt and reposted under the same id.
				apkDownloadUtil.mBuilder.setProgress(100, msg.arg1, false);
				apkDownloadUtil.mNotifyManager.notify(name.hashCode(),
						apkDownloadUtil.mBuilder.build());
				break;
			case DOWNLOAD_SUCCESS_MSG:
				// The cancel is guarded because a success message can arrive before any
				// notification was shown, while mNotifyManager is still null.
				try {
					apkDownloadUtil.mNotifyManager.cancel(name.hashCode());
				} catch (Exception e) {
				}
				if (downloadListener != null) {
					downloadListener.complete();
				}
				break;
			case DOWNLOAD_FAIL_MSG:
				break;
			case DOWNLOAD_CANCEL_MSG:
				break;
			}
		}
	}

	public static interface DownloadListener {
		public void complete();
	}

	/**
	 * Checks only the final, renamed file; a partial .temp download does not count.
	 */
	public static boolean isExistFile(String fileName) {
		String path = BASE_PATH + "/" + Md5Util.MD5(fileName);
		File dir = new File(path);
		return dir.exists();
	}

	public static String getFile(String fileName) {
		String path = BASE_PATH + "/" + Md5Util.MD5(fileName);
		return path;
	}

	/**
	 * Deletes every file directly inside BASE_PATH, temp files included; any failure, such as a
	 * missing directory, is swallowed.
	 */
	public static void removeLisstenFiles() {
		try {
			File file = new File(BASE_PATH);
			File[] fs = file.listFiles();
			for (File f : fs) {
				f.delete();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Removes only the finished file for that name; its .temp file stays.
	 */
	public static void removeLisstenFile(String fileName) {
		String _fn = Md5Util.MD5(fileName);

		File file = new File(BASE_PATH + "/" + _fn);
		file.delete();
	}

}
