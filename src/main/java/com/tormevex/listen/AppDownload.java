/*
 * Downloads the application package described by an AppDData over HTTP into a fixed update
 * directory, resumes from a partial ".temp" file when the server answers with partial content,
 * then renames the file to ".apk" and opens the system installer. startDownload spawns a
 * DownloadThread that does all network and file work. That thread reports start, progress,
 * completion and failure as messages to DownloadHandler, which updates a progress notification and
 * shows toasts on the handler's looper thread. The thread and handler share mNotifyManager and
 * mBuilder, so the notification is built before any progress message is sent. Download state is
 * kept on the AppDData as waiting, downloading, completed or exception.
 */
package com.tormevex.listen;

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

import com.tormevex.appupdate.AppDData;
import com.tormevex.base.http.HttpClientUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppDownload {

	public static final String ACCEPT_RANGES = "Accept-Ranges";
	public static final String CONTENT_RANGES = "Content-Range";
	public static final String ANDROID_PACKAGE = "android.package";
	public static final String CONTENT_TYPE = "Content-Type";
	/**
	 * Total file size in bytes; sizeKnown is read before the resume offset is added, so a missing
	 * length (negative) turns percentages off.
	 */
	private long mContentSize;

	public static final String RANGES = "RANGE";


	public static final int DOWNLOAD_PROGRESS_MSG = 1;
	public static final int DOWNLOAD_SUCCESS_MSG = 2;
	public static final int DOWNLOAD_FAIL_MSG = 3;
	public static final int DOWNLOAD_CANCEL_MSG = 4;
	public static final int DOWNLOAD_START_MSG = 5;

	public static final String APK_PATH = "/sdcard/update/";



	Context mContext = null;

	private DownloadThread downloadThread = null;
	private DownloadHandler downloadHandler = null;

	private NotificationManager mNotifyManager = null;
	private NotificationCompat.Builder mBuilder;
	TaskStackBuilder stackBuilder = null;

	private AppDData appDData;
	
	/**
	 * The handler is created here, so it binds to this thread's looper; this thread must have one,
	 * and all notification and toast updates run on it.
	 */
	public AppDownload(Context mContext, AppDData appDData) {
		super();

		this.mContext = mContext;
		this.downloadHandler = new DownloadHandler(this, appDData);
		this.appDData = appDData;
	}

	
	/**
	 * Each call starts a new thread; a thread that finds the data already downloading or in
	 * exception returns without writing anything.
	 */
	public void startDownload() {
		downloadThread = new DownloadThread(mContext);
		downloadThread.start();
	}

	private class DownloadHandler extends Handler {
		
		/**
		 * Held weakly so queued messages do not keep the AppDownload reachable.
		 */
		private WeakReference<AppDownload> utilReference = null;
		AppDData appDData;
		public DownloadHandler(AppDownload apkDownloadUtil, AppDData appDData) {
			utilReference = new WeakReference<AppDownload>(apkDownloadUtil);
			this.appDData = appDData;
		}

		@Override
		public void handleMessage(Message msg) {
			AppDownload apkDownloadUtil = utilReference.get();
			String title = appDData.getTitle();
			switch (msg.what) {
			case DOWNLOAD_PROGRESS_MSG:
				apkDownloadUtil.mBuilder.setProgress(100, msg.arg1, false);
				// The id is the title's hash, the same id used in showAppDownloadNotify, so this
				// replaces that notification instead of adding another.
				apkDownloadUtil.mNotifyManager.notify(title.hashCode(), apkDownloadUtil.mBuilder.build());
				break;
			case DOWNLOAD_SUCCESS_MSG:
				// Removes the progress notification; it is also sent when the transfer stops
				// because the data entered the exception state.
				apkDownloadUtil.mNotifyManager.cancel(title.hashCode());
				break;
			case DOWNLOAD_START_MSG:
				Toast.makeText(mContext, "开始下载", 1000).show();
				break;
			case DOWNLOAD_FAIL_MSG:
				Toast.makeText(mContext, "下载失败", 1000).show();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 安装apk文件
	 * */
	public void installBundledApps(File apkFile) {
		// FLAG_ACTIVITY_NEW_TASK is required when the context starting the activity is not an
		// Activity.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		mContext.startActivity(intent);

	}

	private class DownloadThread extends Thread {

		/**
		 * checkDownloadDir sets both paths and must run before downloadFile and defineFileName.
		 */
		private String filePathTemp = null;
		private String finaFilePath = null;
		private InputStream in = null;
		public static final int TIME_OUT = 10 * 1000;

		Context mContext = null;
		public DownloadThread(Context nContext) {
			this.mContext = nContext;
		}
		
		/**
		 * The rename and installer launch happen only when downloadFile returns a file. Any
		 * exception, including an interrupt or a rejected title, is logged and the data goes back
		 * to waiting.
		 */
		public void run() {
			try {
				checkDownloadDir();

				File apkFile = downloadFile();

				if (apkFile != null) {
					defineFileName();
					install(apkFile);
				}
			} catch (Exception e) {
				Log.w("AppDownload", e);
				appDData.changeWaiting();
			}
		}

		private void checkDownloadDir() {
			String apkDir = APK_PATH;
			File apkPath = new File(apkDir);
			if (!apkPath.exists()) {
				apkPath.mkdirs();
			}

			filePathTemp = APK_PATH + appDData.getTitle() + ".temp";
			finaFilePath = APK_PATH + appDData.getTitle() + ".apk";
			// The title becomes part of the file name, so both paths are checked to stay inside
			// the update directory.
			checkInsideDir(apkPath, filePathTemp);
			checkInsideDir(apkPath, finaFilePath);
		}

		/**
		 * Example: the title "../x" gives /sdcard/update/../x.temp, which is /sdcard/x.temp in
		 * canonical form and lacks the base prefix, so it is rejected. The trailing separator
		 * keeps a sibling directory such as /sdcard/update2 from passing.
		 */
		private void checkInsideDir(File dir, String path) {
			try {
				String base = dir.getCanonicalPath() + File.separator;
				if (!new File(path).getCanonicalPath().startsWith(base)) {
					throw new IllegalArgumentException("Invalid file name: " + path);
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		/**
		 * downloadFile returns the .apk path before that file exists; this rename is what creates
		 * it.
		 */
		private void defineFileName() {
			File tempFile = new File(filePathTemp);
			if (tempFile.exists()) {
				tempFile.renameTo(new File(finaFilePath));
			}
		}

		private void install(File apkFile) {
			if (apkFile != null) {
				Intent it = new Intent();
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.setAction(Intent.ACTION_VIEW);
				it.setDataAndType(Uri.fromFile(apkFile),
						"application/vnd.android.package-archive");
				mContext.startActivity(it);
			}
		}

		/**
		 * Stores the manager and builder in the outer fields that DownloadHandler reads. Tapping
		 * the notification restarts mContext's own runtime class through a task stack.
		 */
		private void showAppDownloadNotify() {
			mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

	    	final Class cls = mContext.getClass();
	    	Intent intent = new Intent(mContext, cls);
	    	
	    	stackBuilder = TaskStackBuilder.create(mContext);
	    	stackBuilder.addNextIntent(intent);
	    	PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			  
	        mBuilder = new NotificationCompat.Builder(mContext);
			String title = appDData.getTitle();
			mBuilder.setContentTitle(title).setTicker("开始下载").setContentIntent(resultPendingIntent);
			
			mBuilder.setSmallIcon(mContext.getApplicationInfo().icon);
			mBuilder.setProgress(100, 0, false);
			

			mNotifyManager.notify(title.hashCode(), mBuilder.build());
		}
		
		/**
		 * 下载文件
		 * */
		private File downloadFile() throws Exception {
			int downLoadFileSize = 0;

			HttpGet method = new HttpGet(appDData.getResolvedUrl());

			DefaultHttpClient client = new DefaultHttpClient();

			HttpClientUtils.setTimeout(client, 10 * 1000);
			HttpClientUtils.setApn(client, mContext);

			// resume a partial download, re-fetching its last 256 KB
			File tempFile = new File(filePathTemp);
			if (tempFile.exists()) {
				// Example: a 1,000,000-byte temp file gives 1,000,000 − 262,144 = 737,856, so the
				// request asks for "bytes=737856-". A temp file under 256 KB restarts at 0.
				downLoadFileSize = (int) tempFile.length();
				downLoadFileSize = Math.max(0,
						downLoadFileSize - 256 * 1024);
			}
			method.setHeader(RANGES, "bytes=" + downLoadFileSize + "-");

			HttpResponse response = client.execute(method);

			mContentSize = response.getEntity().getContentLength();
			boolean sizeKnown = mContentSize >= 0;

			// A resume counts only on a 206 reply; otherwise the body is the whole file and
			// writing restarts at offset 0. On a 206 the entity length covers only the rest, so
			// 1,262,144 + 737,856 gives a 2,000,000 total.
			if (!supportBreakPointDownload(response)
					|| response.getStatusLine().getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
				downLoadFileSize = 0;
			} else {
				mContentSize += downLoadFileSize;
			}

			int responseCode = response.getStatusLine().getStatusCode();

			File finalFile = null;

			if ((responseCode == HttpStatus.SC_OK)
					|| (responseCode == HttpStatus.SC_PARTIAL_CONTENT)) {
				appDData.setContentLength((int) mContentSize);
				finalFile = new File(finaFilePath);

				// Prevents a second thread from writing the same temp file while a download is
				// running or after one has failed.
				if (appDData.isDownloading() || appDData.isException()) {
					return null;
				}
				appDData.changeDownloading();

				RandomAccessFile file = null;
				try {
					file = new RandomAccessFile(filePathTemp, "rw");
					file.seek(downLoadFileSize);
					in = response.getEntity().getContent();

					byte buf[] = new byte[4096];
					int len = in.read(buf);
					
					showAppDownloadNotify();
					
					long lastTime = System.currentTimeMillis();

					downloadHandler.obtainMessage(DOWNLOAD_START_MSG, 0, 0)
							.sendToTarget();
					do {
						// read returns -1 at end of stream, which ends the loop.
						if ((len <= 0) || (!isAlive()))
							break;
						// interrupted() clears the flag, and the exception thrown here is caught
						// by run.
						if (interrupted()) {
							throw new InterruptedException();
						} else {
							downLoadFileSize += len;

							file.write(buf, 0, len);

							// Progress goes out at most about every 500 ms. Example: 1,000,000 of
							// 2,000,000 bytes sends arg1 = 50.
							if (System.currentTimeMillis() - lastTime > 500) {
								lastTime = System.currentTimeMillis();

								downloadHandler
										.obtainMessage(
												DOWNLOAD_PROGRESS_MSG,
												sizeKnown ? (int) ((downLoadFileSize / (float) mContentSize) * 100) : 0,
												0).sendToTarget();
							}

							// The exception state, if set elsewhere during the transfer, ends it
							// without renaming or installing.
							if (appDData.isException()) {
								downloadHandler.obtainMessage(DOWNLOAD_SUCCESS_MSG, 100,
										0).sendToTarget();
								return null;
							}
							len = in.read(buf);

						}
					} while (true);

					downloadHandler.obtainMessage(DOWNLOAD_SUCCESS_MSG, 100, 0)
							.sendToTarget();
					appDData.changeCompleted();
					// If the byte count does not match the known size, null is returned, so there
					// is no rename and no install. The temp file stays and the next run resumes
					// from it.
					if (sizeKnown && mContentSize - downLoadFileSize != 0) {

						finalFile = null;
					}

				} finally {
					file.close();
				}
			} else {
				// Any status other than 200 or 206 marks the data as failed and writes nothing.
				appDData.changeException();
			}
			return finalFile;
		}

		/**
		 * Returns true for Accept-Ranges "bytes" (any case), for a Content-Range value not
		 * starting with "bytes", or for status 206.
		 */
		public boolean supportBreakPointDownload(HttpResponse response) {
			Header acceptRanges = response.getFirstHeader(ACCEPT_RANGES);
			Header contentRanges = response.getFirstHeader(CONTENT_RANGES);
			if (acceptRanges != null && acceptRanges.getValue() != null
					&& acceptRanges.getValue().equalsIgnoreCase("bytes")) {
				return true;
			} else if (contentRanges != null
					&& contentRanges.getValue() != null
					&& !contentRanges.getValue().startsWith("bytes")) {
				return true;
			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
				return true;
			}
			return false;
		}

		/**
		 * Returns true when the Content-Type, lowercased, contains "android.package"; a missing
		 * header gives false.
		 */
		public boolean isApkDownload(HttpResponse response) {
			Header contentType = response.getFirstHeader(CONTENT_TYPE);
			if (contentType != null) {
				String type = contentType.getValue();
				if (type != null
						&& type.toLowerCase().contains(ANDROID_PACKAGE)) {
					return true;
				}
			}
			return false;
		}
	}
}
