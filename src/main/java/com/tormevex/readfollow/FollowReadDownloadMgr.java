/*
 * Caches remote audio as local .mp3 files named by the MD5 of the URL and reports the local path
 * through an AudioLoadListener. loadAudio returns non-http paths unchanged, starts a DownloadTask
 * when canDownload allows, and otherwise returns the expected cache path at once. The task runs
 * AudioCacheHandler.startCache off the main thread. That handler resumes or restarts a ranged HTTP
 * GET into a temp file and renames it to the final name. On failure it marks the URL STOP in the
 * shared audioDownloadMap, so a later call can retry.
 */
package com.tormevex.readfollow;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.tormevex.base.http.EToolLog;
import com.tormevex.base.http.HttpClientUtils;
import com.tormevex.base.util.AsyncTasks;
import com.tormevex.base.util.Md5Util;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FollowReadDownloadMgr {

	/**
	 * A URL stays START after a successful download, but canDownload checks for the file first, so
	 * the finished file is then served from the cache.
	 */
	private static Map<String, Integer> audioDownloadMap = new HashMap<String, Integer>();

	public static final String AUDIO_PATH = "/sdcard/tatatimes/etata/audio";

	/**
	 * A URL is marked START while it downloads and STOP after a failure. canDownload treats START
	 * as in progress, because only null or 1 (STOP) allow a new download.
	 */
	public static final int DOWNLOAD_STATUS_STOP = 1;
	public static final int DOWNLOAD_STATUS_START = 0;



	public static boolean isAudioExist(String url) {

		String path = getAudioPath(url);

		File file = new File(path);

		return file.exists();
	}

	public static String getAudioPath(String url) {
		String id = Md5Util.MD5(url);
		return getFilePath(id) + ".mp3";
	}

	private static String getFilePath(String file) {
		return AUDIO_PATH + "/" + file;
	}

	public static void loadAudio(String url, AudioLoadListener audioLoadListener) {
		if (TextUtils.isEmpty(url)) {
			return;
		}

		// Anything not starting with "http", in any case, is treated as a local path and passed
		// back as both file name and URL.
		if (!url.toLowerCase().startsWith("http")) {
			if (audioLoadListener != null) {
				audioLoadListener.load(url, url);
			}
			return;
		}

		// canDownload is false both when the .mp3 exists and while the URL is marked START; in
		// both cases the listener gets the final path at once.
		if (canDownload(url)) {
			startDownloadAudio(url, audioLoadListener);
		} else {
			if (audioLoadListener != null) {
				audioLoadListener.load(getAudioPath(url), url);
			}
		}
	}

	private static boolean canDownload(String url) {
		boolean isExist = isAudioExist(url);
		boolean isDownloadRight = false;

		if (!isExist) {
			Integer status = audioDownloadMap.get(url);

			if (status == null || status == 1) {
				isDownloadRight = true;
			} else {
				isDownloadRight = false;
			}
		}

		return isDownloadRight;
	}



	private static void startDownloadAudio(String url, AudioLoadListener audioLoadListener) {
		// The URL is marked START before the task is queued, so another loadAudio for the same URL
		// starts no second download; if queuing throws, the mark is reset to STOP.
		audioDownloadMap.put(url, DOWNLOAD_STATUS_START);

		try {
			DownloadTask task = new DownloadTask(url, audioLoadListener);
			AsyncTasks.safeExecuteOnExecutor(task);
		} catch (Exception e) {
			EToolLog.d("fail to fetch data: ", e);
			audioDownloadMap.put(url, DOWNLOAD_STATUS_STOP);
		}
	}

	static class DownloadTask extends AsyncTask<Void, Void, File> {
		private final String mUrl;
		/**
		 * A pending download does not keep the listener alive; if the listener has been collected,
		 * no callback is made.
		 */
		private final WeakReference<AudioLoadListener> refer;

		public DownloadTask(String url, AudioLoadListener audioLoadListener) {
			mUrl = url;
			refer = new WeakReference<AudioLoadListener>(audioLoadListener);
		}

		@Override
		protected void onPostExecute(File result) {
			super.onPostExecute(result);
			if (isCancelled()) {
				onCancelled();
			} else {
				AudioLoadListener audioLoadListener = refer.get();
				if (audioLoadListener != null) {
					if (result == null) {
						audioLoadListener.fail("video download fail", mUrl);
					} else {
						audioLoadListener.load(result.getAbsolutePath(), mUrl);
					}
				}
			}
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected File doInBackground(Void... params) {
			AudioCacheHandler handler = new AudioCacheHandler(mUrl);
			File downloadFile = handler.startCache();
			return downloadFile;
		}
	}

	/**
	 * Writes to "<md5>" and then renames it to "<md5>.mp3", the name getAudioPath looks for.
	 */
	static class AudioCacheHandler {

		public final static String ACCEPT_RANGES = "Accept-Ranges";

		public final static String CONTENT_RANGES = "Content-Range";

		public final static String RANGES = "RANGE";

		public final static int TIME_OUT = 10000;

		private long mContentSize;

		private String audioUrl;

		private String filePathTemp = null;

		private String finaFilePath = null;

		private InputStream in = null;

		public AudioCacheHandler(String url) {
			this.audioUrl = url;
		}

		/**
		 * checkDownloadDir must run first because it sets both paths used by downloadFile and
		 * defineFileName. A null download or any exception marks the URL STOP and returns null.
		 */
		public File startCache() {
			try {
				checkDownloadDir();
				File file = downloadFile();
				if (file == null) {
					audioDownloadMap.put(audioUrl, DOWNLOAD_STATUS_STOP);
				} else {
					defineFileName();
					return file;
				}

			} catch (Exception e) {
				EToolLog.d("video download", e);
				audioDownloadMap.put(audioUrl, DOWNLOAD_STATUS_STOP);
			}

			return null;
		}

		private void checkDownloadDir() {
			String dir = getFilePath("");

			File file = new File(dir);

			if (!file.exists()) {
				file.mkdirs();
			}

			String url = audioUrl;

			String id = Md5Util.MD5(url);
			filePathTemp = getFilePath(id);
			finaFilePath = getFilePath(id) + ".mp3";
		}

		private void defineFileName() {
			File file = new File(filePathTemp);
			if (file.exists()) {
				file.renameTo(new File(finaFilePath));
			}
		}

		private File downloadFile() throws Exception {
			HttpGet get = new HttpGet(audioUrl);
			HttpClient client = new DefaultHttpClient();
			HttpClientUtils.setTimeout(client, TIME_OUT);

			int startBytes = 0;
			File tempFile = new File(filePathTemp);
			// resume a partial download, re-fetching its last 256 KB
			if (tempFile.exists()) {
				// Example: a 1,000,000-byte temp file gives startBytes 737,856, so the request
				// asks for bytes=737856-.
				startBytes = Math.max(0, (int) tempFile.length() - 256 * 1024);
			}
			get.setHeader(RANGES, "bytes=" + startBytes + "-");
			HttpResponse response = client.execute(get);

			mContentSize = response.getEntity().getContentLength();
			boolean sizeKnown = mContentSize >= 0;

			// Without range support or a 206 status, the body is the whole file and writing
			// restarts at offset 0. On a 206, startBytes is added to get the full size, e.g.
			// 262,144 + 737,856 = 1,000,000.
			if (!supportBreakPointDownload(response)
					|| response.getStatusLine().getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
				startBytes = 0;
			} else {
				mContentSize += startBytes;
			}
			int statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
				File file = new File(finaFilePath);
				if (file.exists()) {
					return file;
				}
				RandomAccessFile filePathTempFile = null;
				try {
					filePathTempFile = new RandomAccessFile(filePathTemp, "rw");
					filePathTempFile.seek(startBytes);
					in = response.getEntity().getContent();
					byte[] buffer = new byte[4096];
					int i = in.read(buffer);
					int downLength = startBytes;
					long time = System.currentTimeMillis();
					while (i > 0) {
						downLength += i;
						filePathTempFile.write(buffer, 0, i);
						if (System.currentTimeMillis() - time > 500) {
							time = System.currentTimeMillis();
						}
						i = in.read(buffer);
					}
					// When the length was known, any mismatch fails the download; e.g. 999,000 of
					// 1,000,000 bytes returns null, and the temp file is left for the next range
					// request.
					if (sizeKnown && mContentSize - downLength != 0) {
						return null;
					}
					// This returns the final .mp3 path while the bytes are still in the temp file;
					// startCache renames the file afterwards.
					return file;
				} finally {
					filePathTempFile.close();
				}
			}

			return null;
		}

		/**
		 * True if Accept-Ranges is "bytes", if a Content-Range header does not start with "bytes",
		 * or if the status is 206.
		 */
		public boolean supportBreakPointDownload(HttpResponse response) {
			Header responseAcc = response.getFirstHeader(ACCEPT_RANGES);
			Header contentRange = response.getFirstHeader(CONTENT_RANGES);
			if (responseAcc != null && responseAcc.getValue() != null
					&& responseAcc.getValue().equalsIgnoreCase("bytes")) {
				return true;
			}
			if (contentRange != null && contentRange.getValue() != null && !contentRange.getValue().startsWith("bytes")) {
				return true;
			}

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
				return true;
			}

			return false;
		}
	}

	public interface AudioLoadListener {
		public void load(String fileName, String url);

		public void fail(String msg, String url);
	}

}
