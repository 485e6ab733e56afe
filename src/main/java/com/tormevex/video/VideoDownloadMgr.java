/*
 * Downloads video files into a fixed directory on external storage and reports the outcome to a
 * listener. Each public entry point checks canDownload, which looks at both the finished .mp4 on
 * disk and a static URL-to-status map. It then marks the URL as started and queues a
 * VideoDownloadTask. That task runs VideoCacheHandler in the background. VideoCacheHandler writes
 * into a temporary file named by the MD5 of the URL and resumes shortly before the end of any
 * earlier partial file. It renames the file to the .mp4 name once the byte count matches, and any
 * failure resets the status to stop so a later call can retry.
 */
package com.tormevex.video;

import android.os.AsyncTask;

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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class VideoDownloadMgr {
	public static final int DOWNLOAD_STATUS_START=0;
	public static final int DOWNLOAD_STATUS_STOP=1;
	private static final String VIDEO_BASE = "/sdcard/update/";
	/**
	 * Status per URL: absent, DOWNLOAD_STATUS_START or DOWNLOAD_STATUS_STOP. It is written both
	 * from the calling thread and from the download thread inside startCache.
	 */
	private static Map<String,Integer> videoDownloadMap = new HashMap<String,Integer>();

	public static boolean isVideoExist(String url){
		String path = VideoDownloadMgr.getVideoPath(url);
		File f = new File(path);
		return f.exists();
	}

	//get the path which is deposit the downloaded file
	public static String getVideoPath(String url) {
		String id = Md5Util.MD5(url);
		return getFilePath(id) + ".mp4";
	}

	private static String getFilePath(String fileName) {
		return VIDEO_BASE + fileName;
	}
	
	public static void checkLoadVideo(NativeVideoAd video){
		// Pre-loading happens only when the strategy's load-cache flag (bit 32 in VideoStrategy)
		// is set. The listener here only logs.
		if(canDownload(video.getVideoUrl()) && video.getStrategy().isLoadCache()) {
			startDownloadVideo(video.getVideoUrl(), new VideoLoadListener(){

				@Override
				public void load(String path, String url) {
					EToolLog.d("pre load video success.");
				}

				@Override
				public void fail(String error, String url) {
					EToolLog.d("pre load video fail : " + error);
				}

				});
		}
	}
	
	public static void loadVideo(String url,VideoLoadListener vLoadListener) {
		if(canDownload(url)){
			startDownloadVideo(url, vLoadListener);
        }
	}

	/**
	 * A download is allowed when no finished .mp4 exists and the URL is either unseen or marked
	 * stopped. A START entry refuses duplicates while one is running; after success the entry
	 * stays START, but the existing file blocks the URL anyway.
	 */
	private static boolean canDownload(String videoUrl) {
		boolean isExist = isVideoExist(videoUrl);
		return !isExist && (videoDownloadMap.get(videoUrl) == null || videoDownloadMap.get(videoUrl)==VideoDownloadMgr.DOWNLOAD_STATUS_STOP);
	}
	
	private static void startDownloadVideo(final String videoUrl, final VideoLoadListener videoLoadListener){
		// Marked before queuing, so a second call made before the task runs is already refused by
		// canDownload.
		videoDownloadMap.put(videoUrl, VideoDownloadMgr.DOWNLOAD_STATUS_START);
		try {
			AsyncTasks.safeExecuteOnExecutor(new VideoDownloadTask(videoUrl,videoLoadListener),
					new Void[0]);
		} catch (Exception e) {
			EToolLog.d("fail to fetch data: ", e);
			// If the task could not be queued, the status is reset so the URL is not left blocked.
			videoDownloadMap.put(videoUrl, VideoDownloadMgr.DOWNLOAD_STATUS_STOP);
		}
	}
	
	/**
	 * Performs one blocking network-and-file download for one URL. It is driven through startCache
	 * from VideoDownloadTask.doInBackground.
	 */
	static class VideoCacheHandler {
	    public final static String RANGES = "RANGE";
        public final static String ACCEPT_RANGES = "Accept-Ranges";
        public final static String CONTENT_RANGES = "Content-Range";
        /** 10s time out */
        public final static int TIME_OUT = 10*1000;
        private String filePathTemp = null; //temporary path for writting while downloading
        private String finaFilePath = null; //when the file is finish,rename its name
        private String videoUrl;
        private long mContentSize;//the content-length of this http response
        private InputStream in = null;
        
		public VideoCacheHandler(String videoUrl) {
			super();
			this.videoUrl = videoUrl;
		}

		public File startCache(){
			File result = null;
			try {
				//check dir is exist? if not,then make a new dir
				checkDownloadDir();
				// checkDownloadDir has to run first because it sets filePathTemp and finaFilePath,
				// which downloadFile reads.
				File downFile = downloadFile();
				if(downFile != null){
					// The rename happens only after downloadFile confirmed the full size. A null
					// result leaves the partial temp file in place for a later resume.
					defineFileName();
					result = downFile;
				}else{
					videoDownloadMap.put(videoUrl, VideoDownloadMgr.DOWNLOAD_STATUS_STOP);
				}
				
			} catch (Exception e) {
				EToolLog.d("video download",e);
				videoDownloadMap.put(videoUrl, VideoDownloadMgr.DOWNLOAD_STATUS_STOP);
			}
			return result;
		}
		
		private void checkDownloadDir() {
			String baseDir = VideoDownloadMgr.getFilePath("");
			File baseF = new File(baseDir);
			if (!baseF.exists()) {
				baseF.mkdirs();
			}
			String url = videoUrl;
			String id = Md5Util.MD5(url);
			this.filePathTemp = VideoDownloadMgr.getFilePath(id);
			this.finaFilePath = VideoDownloadMgr.getFilePath(id) + ".mp4";
		}
		
		private void defineFileName(){
			File temp = new File(filePathTemp);
			if(temp.exists()){
				temp.renameTo(new File(finaFilePath));
			}
		}
		
		private File downloadFile() throws Exception{
			HttpGet httpRequest = new HttpGet(videoUrl);
			int downLength = 0, offset = 0;
			DefaultHttpClient mHttpClient = new DefaultHttpClient();
			HttpClientUtils.setTimeout(mHttpClient, TIME_OUT);
			File file = new File(filePathTemp);
			//get the loaded content length,we will continue to load it
			if (file != null && file.exists()) {
				// Resume example: a 1,000,000-byte partial file gives offset 1,000,000 - 262,144 =
				// 737,856, so the request asks for "bytes=737856-". A file under 256 KB restarts
				// at 0.
				offset = (int) file.length();
				// resume 256 KB before the end of the partial file
				offset = Math.max(0, offset - 262144);
			} 
			httpRequest.setHeader(RANGES, "bytes=" + offset + "-");

			// parse http response's header
			HttpResponse httpResponse = mHttpClient.execute(httpRequest);
			// get content size
			mContentSize = httpResponse.getEntity().getContentLength();
			// Content-Length covers only the remaining bytes, so the offset is added to get the
			// full size; without a 206 answer the body is written from position 0.
			if (supportBreakPointDownload(httpResponse)
					&& httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT){
				// Example: offset 737,856 and a Content-Length of 500,000 give mContentSize
				// 1,237,856, and writing starts at byte 737,856, rewriting the last 256 KB already
				// on disk.
				downLength = offset;
				mContentSize += offset;
			}

			int resp = httpResponse.getStatusLine().getStatusCode();
			if (resp == HttpStatus.SC_OK || resp == HttpStatus.SC_PARTIAL_CONTENT) {
				File loadFile = new File(finaFilePath);
				if (loadFile != null && loadFile.exists()) {
					file = loadFile;
				} else {
					RandomAccessFile oSavedFile = null;
					try {
						oSavedFile = new RandomAccessFile(filePathTemp, "rw");
						//seek to the resume offset
						oSavedFile.seek(downLength);
						in = httpResponse.getEntity().getContent();
						byte buffer[] = new byte[4096];
						int readSize = 0;
						//read a block               
						readSize = in.read(buffer);
						long lastLogTime = System.currentTimeMillis();
						while (readSize > 0) {
							downLength += readSize;
							//write a block
							oSavedFile.write(buffer, 0, readSize);
							//read a block 
							readSize = in.read(buffer);
							if (System.currentTimeMillis() - lastLogTime > 500) {
								lastLogTime = System.currentTimeMillis();
							}
						}
					} finally {
						if (oSavedFile != null)
							oSavedFile.close();
					}
					
					//handle the last condition
					if ((mContentSize - downLength) == 0) {
						file = loadFile;
					} else {
						file = null;
					}
					
				}
			} else {
				file = null;
			}
			return file;
		}

		/**
		 * True when Accept-Ranges is "bytes", when a Content-Range value does not start with
		 * "bytes", or when the status is 206. downloadFile also requires 206, so there the status
		 * alone decides.
		 */
		public boolean supportBreakPointDownload(HttpResponse response) {
			Header acceptRanges = response.getFirstHeader(ACCEPT_RANGES);
			Header contentRange = response.getFirstHeader(CONTENT_RANGES);
			return acceptRanges != null && acceptRanges.getValue() != null && acceptRanges.getValue().equalsIgnoreCase("bytes")
					|| contentRange != null && contentRange.getValue() != null
					&& !contentRange.getValue().startsWith("bytes")
					|| response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT;
		}
	}
	
	/*
	 * write download content to the specific temporary file
	 */
	static class VideoDownloadTask extends AsyncTask<Void, Void, File> {

		private final String mUrl;
		/**
		 * Held only weakly: if nothing else references the listener when the task ends, as can
		 * happen with the anonymous one in checkLoadVideo, its callbacks are skipped.
		 */
		private final WeakReference<VideoLoadListener> videoLoadListenRef;
		
		public VideoDownloadTask(String videoUrl,VideoLoadListener videoLoadListener) {
			this.mUrl = videoUrl;
			videoLoadListenRef = new WeakReference<VideoLoadListener>(videoLoadListener);
		}


		@Override
		protected void onPostExecute(File result) {
			super.onPostExecute(result);
			if (isCancelled()) {
				onCancelled();
			} else {
				VideoLoadListener videoLoadListener = videoLoadListenRef.get();
				if (videoLoadListener != null) {
					if (result == null) {
						videoLoadListener.fail("video download fail",mUrl);
						return;
					}
					videoLoadListener.load(result.getAbsolutePath(),mUrl);
				}
			}
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected File doInBackground(Void... params) {
			VideoCacheHandler videoHandler = new VideoCacheHandler(mUrl);
			File f = videoHandler.startCache();		
			return f;
		}

	}
	
	public interface VideoLoadListener{
		void load(String videoPath,String url);
		void fail(String msg,String url);
	}
}
