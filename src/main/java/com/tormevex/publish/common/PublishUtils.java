package com.tormevex.publish.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tormevex.etool.cropper.TTCropperActivity;

import java.io.File;
import java.util.UUID;

public class PublishUtils {

	public static final int OUTPUT_PIXEL = 600;

	public static final String TEMP_PHOTO_FILE_NAME = "publish_%s_%s.jpg";

	private static final String PUBLISH_DIR = "publish";

	/**
	 * 显示输入法.
	 * 
	 * @param context
	 * @param view
	 */
	public static void showSoftInputMethod(Context context, View view) {
		if (context != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		}

	}

	/**
	 * 隐藏输入法.
	 * 
	 * @param context
	 * @param view
	 */
	public static void hideSoftInputMethod(Context context, View view) {
		if (context != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 移动存储卡存储位置--临时路径.
	 * 
	 * @param context
	 * @return
	 */
	public static File getExternalTempPath(Context context) {
		// getExternalFilesDir may return null; the File is then built relative to the parent-less
		// path, and the null check here never fails.
		File file = new File(context.getExternalFilesDir(null), PUBLISH_DIR);
		if (file != null && !file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * 判断外部存储设备是否可写.
	 * 
	 * @return
	 */
	public static boolean isExternalStorageWriteable() {
		String state = Environment.getExternalStorageState();
		// Only the mounted state counts as writable; read-only mounts return false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * 内置存储卡存储位置--文件保存路径.
	 * 
	 * @param context
	 * @return
	 */
	public static File getSavePath(Context context) {
		return new File(context.getFilesDir(), PUBLISH_DIR);
	}

	/**
	 * 获取随机的图吧文件名: publish_[uuid]_[timestamp].jpg
	 * 
	 * @return
	 */
	public static String getRandomFileName() {
		// Fills the pattern with a random UUID then the current time in ms, so two calls never
		// share a name even within one millisecond.
		return String.format(TEMP_PHOTO_FILE_NAME, UUID.randomUUID(), System.currentTimeMillis());
	}

	/**
	 * 选择合适的SampleSize，保证图片最清晰
	 * 
	 * @param maxWidth
	 * @param maxHeight
	 * @param actualWidth
	 * @param actualHeight
	 * @return
	 */
	public static int findBestSampleSize(int maxWidth, int maxHeight, int actualWidth, int actualHeight) {
		// Width and height are each fitted against the actual size, keeping the source
		// aspect ratio.
		int desiredWidth = getResizedDimension(maxWidth, maxHeight, actualWidth, actualHeight);
		int desiredHeight = getResizedDimension(maxHeight, maxWidth, actualHeight, actualWidth);
		double wr = (double) actualWidth / desiredWidth;
		double hr = (double) actualHeight / desiredHeight;
		double ratio = Math.min(wr, hr);
		float n = 1.0f;
		// Only powers of two are returned, the largest not above the smaller ratio; e.g. 4000x3000
		// into 600x600 gives 600x450, ratios 6.67, so 4.
		while ((n * 2) <= ratio) {
			n *= 2;
		}

		return (int) n;
	}

	/**
	 * The sample size for showing an image of the actual size within bounds; bounds not yet laid
	 * out (0 by 0) are taken as the screen.
	 */
	public static int findBestSampleSize(View bounds, int actualWidth, int actualHeight) {
		int maxWidth = bounds.getWidth();
		int maxHeight = bounds.getHeight();
		if (maxWidth <= 0 || maxHeight <= 0) {
			maxWidth = bounds.getResources().getDisplayMetrics().widthPixels;
			maxHeight = bounds.getResources().getDisplayMetrics().heightPixels;
		}
		return findBestSampleSize(maxWidth, maxHeight, actualWidth, actualHeight);
	}

	/**
	 * 按最大值自动调整长宽.
	 * 
	 * @param maxPrimary
	 * @param maxSecondary
	 * @param actualPrimary
	 * @param actualSecondary
	 * @return
	 */
	private static int getResizedDimension(int maxPrimary, int maxSecondary, int actualPrimary, int actualSecondary) {
		// If no dominant value at all, just return the actual.
		if ((maxPrimary == 0) && (maxSecondary == 0)) {
			// With both limits zero the size is left as is, which makes the sample size 1.
			return actualPrimary;
		}

		// If primary is unspecified, scale primary to match secondary's scaling ratio.
		if (maxPrimary == 0) {
			double ratio = (double) maxSecondary / (double) actualSecondary;
			return (int) (actualPrimary * ratio);
		}

		if (maxSecondary == 0) {
			return maxPrimary;
		}

		// Example: primary 600 max, actual 4000x3000 gives ratio 0.75, 450 fits within 600, so 600
		// stays.
		double ratio = (double) actualSecondary / (double) actualPrimary;
		int resized = maxPrimary;

		if (resized * ratio > maxSecondary) {
			resized = (int) (maxSecondary / ratio);
		}
		return resized;
	}

	public static void takePhoto(Activity activity, Uri save, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 调用相机拍照
		intent.putExtra(MediaStore.EXTRA_OUTPUT, save);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void selectImage(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	public static void cropImage(Activity activity, String imgPathIn, String imgPathOut, int requestCode) {
		// Crops to a 1:1 aspect and writes a square of OUTPUT_PIXEL per side.
		TTCropperActivity.Builder builder = new TTCropperActivity.Builder(1, 1);
		builder.setOutputPixel(OUTPUT_PIXEL, OUTPUT_PIXEL);
		builder.setCropImageInput(imgPathIn);
		builder.setCropImageOutput(imgPathOut);
		builder.startCrop(activity, requestCode);
	}

	public static void cropImage(Activity activity, Uri imgUriIn, String ImgPathOut, int requestCode) {
		TTCropperActivity.Builder builder = new TTCropperActivity.Builder(1, 1);
		builder.setOutputPixel(OUTPUT_PIXEL, OUTPUT_PIXEL);
		builder.setCropImageInput(imgUriIn);
		builder.setCropImageOutput(ImgPathOut);
		builder.startCrop(activity, requestCode);
	}
}
