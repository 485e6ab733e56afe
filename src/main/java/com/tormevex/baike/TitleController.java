/*
 * Hides or shows a title bar from vertical drags on the content. The owner forwards each touch
 * event to beginOnTitleChangedListener, which feeds a GestureDetector. Its onScroll compares the
 * current finger position with the first down event, and past both thresholds it asks flushView to
 * hide the bar on an upward drag or show it on a downward one. flushView acts only after
 * setAvaible(true) and once both views are set. showHideTitleBar then slides the title and content
 * views together with translation animators. isTitleShowing is shared state that stops the same
 * drag from firing again.
 */
package com.tormevex.baike;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class TitleController {
	
	private static final String TAG = TitleController.class.getName();
	private static final int MIN_DISTANCE_DEFAULT = 50;
	
	private GestureDetector gestureDetector = null;
	private View titleContainer = null;
	private View contentView = null;
	
	private boolean isAvaible=false;

	private Animator mAnimatorTitle;
	private Animator mAnimatorContent;

	private int touchSlop;
	private int minDistance;
	/**
	 * Starts true, so the first qualifying gesture can only be an upward drag that hides the bar.
	 */
	private boolean isTitleShowing;
	
	public TitleController(Context mContext) {
		gestureDetector = new GestureDetector(mContext, new GestureListener());
		touchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
		minDistance = MIN_DISTANCE_DEFAULT;
		isTitleShowing = true;
	}

	public void beginOnTitleChangedListener(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
	}

	public void setTitleContainer(View titleView) {
		titleContainer = titleView;
	}

	public void setContentView(View contentView) {
		this.contentView = contentView;
	}
	public void setAvaible(boolean isAvaible){
		this.isAvaible=isAvaible;
	}
	public boolean isTitleShowing(){
		return isTitleShowing;
	}

	public int getTitleHeight() {
		return titleContainer != null ? titleContainer.getHeight() : 0;
	}

	/**
	 * Hides or shows the bar only when enabled and both views are set, so showHideTitleBar never
	 * sees null views from gestures.
	 */
	private void flushView(boolean isShow) {
		if(this.isAvaible){
			if (titleContainer != null && contentView != null) {
				showHideTitleBar(isShow);
			}
		}
	}

	@SuppressLint("NewApi") public void showHideTitleBar(boolean tag) {
		// Set before the animation starts so later onScroll calls in the same drag see the new
		// state and do nothing.
		isTitleShowing = tag;

		// Cancels any running slide first; the new one starts from the current translationY, so
		// reversing mid-slide continues from where the views stopped.
		if (mAnimatorTitle != null && mAnimatorTitle.isRunning()) {
			mAnimatorTitle.cancel();
		}
		if (mAnimatorContent != null && mAnimatorContent.isRunning()) {
			mAnimatorContent.cancel();
		}

		if (tag) {
			mAnimatorTitle = ObjectAnimator.ofFloat(titleContainer,
					"translationY", new float[] { titleContainer.getTranslationY(), 0});
			mAnimatorContent = ObjectAnimator.ofFloat(contentView,
					"translationY", new float[] { contentView.getTranslationY(),0 });
		} else {
			// Both views move by the same negative title height, so the content keeps its position
			// relative to the title while the bar slides out of view.
			mAnimatorTitle = ObjectAnimator.ofFloat(titleContainer,
					"translationY", new float[] { titleContainer.getTranslationY(), -titleContainer.getHeight()});
			mAnimatorContent = ObjectAnimator.ofFloat(contentView,
					"translationY", new float[] { contentView.getTranslationY(),-titleContainer.getHeight() });
		}
		mAnimatorTitle.start();
		mAnimatorContent.start();
	}

	protected class GestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Measures from the gesture's first down event, not from the last move, so the
			// distance grows over the whole drag.
			float mFirstY = e1.getY(), y = e2.getY();

			// Both thresholds must be passed, so the larger of the scaled touch slop and the fixed
			// 50 px wins. For example, with a slop of 24, a drag of -80 px passes both and hides a
			// showing bar, while -40 px passes the slop only and does nothing.
			if (Math.abs(y - mFirstY) > touchSlop) {
				if (Math.abs(y - mFirstY) > minDistance) {
					if (y - mFirstY < 0 && isTitleShowing) {// 滑动距离为负说明是向上滑动
						flushView(false);
					} else if(y - mFirstY > 0&&!isTitleShowing){
						flushView(true);
					}
				}
			}
			// Returning false leaves the event unconsumed by this listener.
			return false;
		}// end of onScroll

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

	}

}
