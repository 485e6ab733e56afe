/*
 * Switches one panel between a photo menu and a preview of a bitmap, which appears only after
 * setResult is called. Taps on the camera or album entries are forwarded to the action listener.
 * setResult redraws the preview and toggles the marker listener. Cancel hides the panel and
 * releases the bitmap, and closing the preview notifies the listener before clearing it.
 */
package com.tormevex.publish.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormevex.publish.R;

/**
 * 图片选择视图、图片显示视图包装类
 */
public class PublishImageSelector extends FrameLayout implements View.OnClickListener {

	
	private View mResultContent;
	private View mSelectorMenu;

	private ImageView mResultImage;
	private Bitmap mResult;
	private IImageSelectorActionListener mActionListener;
	private IMarkerListener mImageMarkerListener;

	public PublishImageSelector(Context context) {
		super(context);
		init();
	}

	public PublishImageSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PublishImageSelector(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * A white background is applied only when the layout supplied none.
	 */
	private void init() {

		Drawable background = getBackground();
		if (background == null) {
			setBackgroundResource(R.color.white);
		}

		LayoutInflater.from(getContext()).inflate(
				R.layout.view_publish_image_selector, this, true);

		findViewById(R.id.tv_take_photo_panel).setOnClickListener(this);
		findViewById(R.id.tv_album_panel).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.im_close_photo).setOnClickListener(this);

		mResultContent = findViewById(R.id.lv_photo_result);
		mSelectorMenu = findViewById(R.id.lv_photo_menu);
		mResultImage = (ImageView) findViewById(R.id.im_photo);
	}

	public void setImageSelectorActionListener(IImageSelectorActionListener listener){
		mActionListener = listener;
	}
	
	public void setImageMarkerListener(IMarkerListener listener){
		mImageMarkerListener = listener;
	}
	
	public void show() {
	
		setVisibility(View.VISIBLE);
		updateResultView();
	}

	/**
	 * With releaseResult false the bitmap is kept, so a later show() brings back the same preview.
	 */
	public void hide(boolean releaseResult) {
		setVisibility(View.GONE);
		if(releaseResult){
			release();
		}
	}

	public void clean() {
		release();
		mResultContent.setVisibility(View.GONE);
	}
	
	/**
	 * Detaches the bitmap from the ImageView and the field before recycling it, so nothing still
	 * draws the recycled bitmap. A null result makes this a no-op.
	 */
	private void release(){
		Bitmap result = mResult;
		setResult(null);
		if(result != null){
			result.recycle();
		}
	}

	public void setResult(Bitmap image) {
		mResult = image;
		mResultImage.setImageBitmap(mResult);
		updateResultView();
	}
	
	public Bitmap getResult(){
		return mResult;
	}

	/**
	 * A non-null result shows the preview and the marker. Null returns to the menu and dismisses
	 * the marker.
	 */
	private void updateResultView() {
		if (mResult != null) {
			mSelectorMenu.setVisibility(View.GONE);
			mResultContent.setVisibility(View.VISIBLE);
			if(mImageMarkerListener != null){
				mImageMarkerListener.show();
			}
		} else {
			mSelectorMenu.setVisibility(View.VISIBLE);
			mResultContent.setVisibility(View.GONE);
			if(mImageMarkerListener != null){
				mImageMarkerListener.dismiss();
			}
		}
	}

	@Override
	public void onClick(View view) {

		// Read once into a local so every branch uses the same listener. Camera and album taps do
		// nothing when no listener is set.
		IImageSelectorActionListener actionListener = mActionListener;
		int id = view.getId();
		if (id == R.id.tv_take_photo_panel) {
			if(actionListener != null){
				actionListener.onPhotoTake();
			}
		} else if (id == R.id.tv_album_panel) {
			if(actionListener != null){
				actionListener.onImageSelect();
			}
		} else if (id == R.id.tv_cancel) {
			hide(true);
		} else if (id == R.id.im_close_photo) {
			
			if(actionListener != null){
				actionListener.onImageCancel();
			}
			clean();
		}
	}
}
