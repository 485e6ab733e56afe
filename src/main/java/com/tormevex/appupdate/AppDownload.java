/*
 * Downloads an APK over HTTP on a background thread and hands the finished file to the system
 * package installer. When the server honours a byte range, it resumes from a partial temp file.
 * AppDownload owns a Handler. The DownloadThread posts start, progress and success messages to
 * that Handler, which updates a progress notification or shows toasts. The thread writes to a
 * title-named temp file under a fixed directory, renames it to an .apk after a full transfer, then
 * launches the install intent. Download state is shared through the AppDData object, which decides
 * whether a transfer may begin and can stop one midway.
 */
package com.tormevex.appupdate;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.Toast;

import com.tormevex.base.http.HttpClientUtils;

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

public class AppDownload {

	Context mContext;
	/**
	 * Full expected file size: the response's Content-Length, plus the resume offset when a
	 * partial response is accepted, or negative when the length is unknown.
	 */
	private long mContentSize;

	private DownloadThread downloadThread = null;
	/**
	 * Created in the constructor, so it is bound to the constructing thread's Looper, and that
	 * thread must have one.
	 */
	private DownloadHandler downloadHandler = null;
	/**
	 * Sent as the HTTP Range request header; header names are case-insensitive.
	 */
	public final static String RANGES = "RANGE";
	public final static String ANDROID_PACKAGE = "android.package";
	public final static String CONTENT_TYPE = "Content-Type";
	public final static String CONTENT_RANGES = "Content-Range";
	public final static String ACCEPT_RANGES = "Accept-Ranges";
	public final static String APK_PATH = "/sdcard/update/";// 保存APK的路径
	/**
	 * Values of Message.what handled by DownloadHandler; progress messages carry a 0 to 100
	 * percentage in arg1.
	 */
	public final static int DOWNLOAD_PROGRESS_MSG = 1;
	public final static int DOWNLOAD_SUCCESS_MSG = 2;
	public final static int DOWNLOAD_FAIL_MSG = 3;
	public final static int DOWNLOAD_CANCEL_MSG = 4;
	public final static int DOWNLOAD_START_MSG = 5;
	private NotificationManager mNotifyManager = null;
	private NotificationCompat.Builder mBuilder = null;
	TaskStackBuilder stackBuilder = null;

	private AppDData appDData;

	public AppDownload(Context mContext, AppDData appDData) {
		this.mContext = mContext;
		downloadHandler = new DownloadHandler(this, appDData);
		this.appDData = appDData;
	}

	public void startDownload() {
		// Each call starts a new thread, and the field keeps only the latest one.
		downloadThread = new DownloadThread(mContext);
		downloadThread.start();
	}

	public void installBundledApps(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		// NEW_TASK is needed because mContext may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * Holds AppDownload weakly and uses its mBuilder and mNotifyManager. Those fields are set only
	 * by showAppDownloadNotify on the download thread, which runs before the start message is
	 * posted.
	 */
	private class DownloadHandler extends Handler {
		private WeakReference<AppDownload> utilReference = null;
		AppDData appDData;

		public DownloadHandler(AppDownload apkDownloadUtil, AppDData appDData) {
			utilReference = new WeakReference<AppDownload>(apkDownloadUtil);
			this.appDData = appDData;
		}

		@Override
		public void handleMessage(Message msg) {
			AppDownload apkDownloadUtil = utilReference.get();
			// title.hashCode() is the same notification id used in showAppDownloadNotify, so
			// updates replace that notification and success removes it.
			String title = appDData.getTitle();
			switch (msg.what) {
			case DOWNLOAD_PROGRESS_MSG:
				apkDownloadUtil.mBuilder.setProgress(100, msg.arg1, false);
				apkDownloadUtil.mNotifyManager.notify(title.hashCode(),
						apkDownloadUtil.mBuilder.build());
				break;
			case DOWNLOAD_SUCCESS_MSG:
				// Also sent when a transfer is stopped through the exception flag, so the
				// notification is removed either way.
				apkDownloadUtil.mNotifyManager.cancel(title.hashCode());
				break;
			case DOWNLOAD_FAIL_MSG:
				Toast.makeText(mContext, "下载失败", 1000).show();
				break;
			case DOWNLOAD_START_MSG:
				Toast.makeText(mContext, "开始下载", 1000).show();
				break;
			// Accepted but does nothing.
			case DOWNLOAD_CANCEL_MSG:
				break;
			}
		}
	}

	private class DownloadThread extends Thread {
		private Context mContext;
		private String filePathTemp = null;
		private String finaFilePath = null;
		private InputStream in = null;
		public static final int TIME_OUT = 10000;

		public DownloadThread(Context nContext) {
			mContext = nContext;
		}

		@Override
		public void run() {
			try {
				// Must run first, because it sets filePathTemp and finaFilePath, which the later
				// steps read.
				checkDownloadDir();
				File downloadFile = downloadFile();
				if (downloadFile != null) {
					// Renaming precedes install because the returned File points at the .apk path,
					// which exists only after the rename.
					defineFileName();
					install(downloadFile);
				}
			} catch (Exception e) {
				// Any failure, including the InterruptedException raised on interrupt, is logged
				// and moves the data to its waiting state.
				Log.w("AppDownload", e);
				appDData.changeWaiting();
			}
		}

		private void checkDownloadDir() {
			String path = APK_PATH;
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// For example, the title "Foo" gives /sdcard/update/Foo.temp and
			// /sdcard/update/Foo.apk.
			filePathTemp = APK_PATH + appDData.getTitle() + ".temp";
			finaFilePath = APK_PATH + appDData.getTitle() + ".apk";
		}

		private void defineFileName() {
			File temp = new File(filePathTemp);
			// With no temp file, nothing is renamed.
			if (temp.exists()) {
				File newFile = new File(finaFilePath);
				temp.renameTo(newFile);
			}
		}

		private void install(File file) {
			if (file != null) {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("android.intent.action.VIEW");
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				mContext.startActivity(intent);
			}
		}

		private void showAppDownloadNotify() {

			mNotifyManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent resultIntent = null;
			// Tapping the notification relaunches the runtime class of mContext through a task
			// stack.
			Class mainActivity = mContext.getClass();
			resultIntent = new Intent(mContext, mainActivity);
			stackBuilder = TaskStackBuilder.create(mContext);

			stackBuilder.addNextIntent(resultIntent);

			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
					PendingIntent.FLAG_UPDATE_CURRENT);

			mBuilder = new NotificationCompat.Builder(mContext);
			String title = appDData.getTitle();

			mBuilder.setContentTitle(title).setTicker("开始下载")
					.setContentIntent(resultPendingIntent);
			// 马上显示
			mBuilder.setSmallIcon(mContext.getApplicationInfo().icon);
			mBuilder.setProgress(100, 0, false);

			mNotifyManager.notify(title.hashCode(), mBuilder.build());
		}

		/**
		 * Returns the .apk File after a full transfer. Returns null on a non-200/206 status, when
		 * AppDData is already downloading or in exception, when stopped via the exception flag, or
		 * when a known size does not match the bytes received.
		 */
		private File downloadFile() throws Exception {

			HttpGet httpGet = new HttpGet(appDData.getResolvedUrl());
			HttpClient httpClient = new DefaultHttpClient();
			HttpClientUtils.setTimeout(httpClient, TIME_OUT);
			// 设置代理
			HttpClientUtils.setApn(httpClient, mContext);
			int startPos = 0;
			File tempFile = new File(filePathTemp);
			if (tempFile.exists()) {
				// Backs off 256 KiB from the temp file's length to rewrite its tail. For example,
				// 1,000,000 − 262,144 = 737,856. A temp file shorter than 256 KiB gives a negative
				// value, which is clamped to 0.
				startPos = (int) tempFile.length() - 256 * 1024;
				startPos = Math.max(0, startPos);
			}
			// A range is always requested, as "bytes=0-" for a fresh start.
			httpGet.setHeader(RANGES, "bytes=" + startPos + "-");
			HttpResponse response = httpClient.execute(httpGet);

			mContentSize = response.getEntity().getContentLength();
			boolean sizeKnown = mContentSize >= 0;

			// A 206 status makes supportBreakPointDownload true, so this comes down to whether the
			// status is 206. Otherwise the body is written from offset 0.
			boolean supportRanges = supportBreakPointDownload(response)
					&& response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT;
			if (!supportRanges) { // 如果不支持断点续传,从头开始下载.
				startPos = 0;

			} else {
				// A 206 body covers only the bytes from startPos on. For example, 737,856 +
				// 1,262,144 gives a full size of 2,000,000.
				mContentSize = mContentSize + startPos;
			}

			File resFile = null;

			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK
					&& statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
				appDData.changeException();

			} else {
				appDData.setContentLength((int) mContentSize);
				resFile = new File(finaFilePath);
				// A transfer begins only when AppDData is neither downloading nor in exception.
				if (!appDData.isDownloading()
						&& !appDData.isException()) { // 授权下载
					appDData.changeDownloading();
					RandomAccessFile randomAccessFile = null;
					try {
						randomAccessFile = new RandomAccessFile(filePathTemp,
								"rw");
						randomAccessFile.seek(startPos);
						in = response.getEntity().getContent();

						byte[] buffer = new byte[4 * 1024];
						int readSize = in.read(buffer);

						// Called before the start message so the handler's builder and manager are
						// already set.
						showAppDownloadNotify();

						long currentTime = System.currentTimeMillis();
						int downloaded = startPos;
						// 发送开始下载消息
						downloadHandler
								.obtainMessage(DOWNLOAD_START_MSG, 0, 0)
								.sendToTarget();
						int progress;
						// Ends at end of stream; an interrupt throws, and run() catches it.
						while (readSize > 0 && this.isAlive()) {
							if (interrupted()) {
								throw new InterruptedException();
							}
							downloaded += readSize;
							randomAccessFile.write(buffer, 0, readSize);

							// Progress is throttled to once per 500 ms. For example, 1,000,000 of
							// 2,000,000 bytes gives 50; an unknown size reports 0.
							if (System.currentTimeMillis() - currentTime > 500) {
								currentTime = System.currentTimeMillis();
								progress = sizeKnown ? (int) (((float) downloaded / mContentSize) * 100) : 0;
								// 更新进度
								downloadHandler.obtainMessage(
										DOWNLOAD_PROGRESS_MSG, progress, 0)
										.sendToTarget();
							}

							// The exception flag, raised elsewhere, stops the transfer midway and
							// leaves the temp file in place for a later resume.
							if (appDData.isException()) {
								downloadHandler.obtainMessage(
										DOWNLOAD_SUCCESS_MSG, 100, 0)
										.sendToTarget();
								return null;
							} else {
								readSize = in.read(buffer);
							}
						}

						downloadHandler.obtainMessage(DOWNLOAD_SUCCESS_MSG,
								100, 0).sendToTarget();
						appDData.changeCompleted();

						// A mismatch yields null, so run() neither renames nor installs.
						if (sizeKnown && mContentSize - downloaded != 0) {
							resFile = null;
						}

					} finally {

						randomAccessFile.close();
					}
				} else {
					resFile = null;
				}

			}
			return resFile;
		}

		/**
		 * True when Accept-Ranges equals "bytes" ignoring case, when a Content-Range value does
		 * not start with "bytes", or when the status is 206.
		 */
		public boolean supportBreakPointDownload(HttpResponse response) {
			// 获取report中的头信息
			Header rangesHeader = response.getFirstHeader(ACCEPT_RANGES);
			Header contentHeader = response.getFirstHeader(CONTENT_RANGES);
			return (rangesHeader != null
					&& rangesHeader.getValue() != null && rangesHeader
					.getValue().equalsIgnoreCase("bytes"))
					|| (
					(contentHeader != null
							&& contentHeader.getValue() != null && !contentHeader
							.getValue().startsWith("bytes")))
					|| (response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT);
		}

		/**
		 * True only when Content-Type, lowercased, contains "android.package"; a missing header or
		 * value gives false.
		 */
		public boolean isApkDownload(HttpResponse response) {
			// 获取report中的头信息
			Header contentHeader = response.getFirstHeader(CONTENT_TYPE);
			if (contentHeader != null) {
				String value = contentHeader.getValue();
				return value != null
						&& value.toLowerCase().contains(ANDROID_PACKAGE);
			}
			return false;
		}
	}
}
