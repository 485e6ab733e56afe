/*
 * Fits a bitmap into the view, centred and without distortion, lays a frame of fixed ratio over
 * it, lets a one-finger drag move that frame, and maps the frame back to bitmap pixels.
 * setImageBitmap, setAspect and onSizeChanged all lead to layoutImage, which recomputes mImageRect
 * and resets mFrame to the largest centred frame, so any of those calls drops a drag done so far.
 * onDraw only reads the two rectangles, onTouchEvent only shifts mFrame inside mImageRect, and
 * getCropRect converts mFrame back through the single scale that layoutImage used.
 */
package com.tormevex.etool.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted into the view with a crop frame of a fixed aspect ratio over it. The frame
 * starts as the largest one that fits the picture and can be dragged around with a finger.
 */
public class CropImageView extends View {

    /**
     * While null nothing is drawn, touches are not taken and getCropRect returns null.
     */
    private Bitmap mBitmap;
    /**
     * The ratio starts at 1:1; setAspect keeps the previous pair when either new value is not
     * positive.
     */
    private int mAspectX = 1;
    private int mAspectY = 1;

    // Where the bitmap is drawn, and the frame, both in view coordinates.
    private final RectF mImageRect = new RectF();
    private final RectF mFrame = new RectF();

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mShadePaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The last touch point, so that each move shifts the frame only by the distance since the
     * previous event.
     */
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context) {
        super(context);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mShadePaint.setColor(0x99000000);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setAspect(int aspectX, int aspectY) {
        if (aspectX > 0 && aspectY > 0) {
            mAspectX = aspectX;
            mAspectY = aspectY;
        }
        // Runs even when the ratio was refused, so the frame is re-centred either way.
        layoutImage();
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        layoutImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    private void layoutImage() {
        int w = getWidth();
        int h = getHeight();
        // Before the first layout, or without a bitmap, there is nothing to fit; invalidating
        // still redraws, and onDraw then draws nothing when the bitmap is null.
        if (mBitmap == null || w == 0 || h == 0) {
            invalidate();
            return;
        }
        // One scale for both axes keeps the picture's proportions. Example: view 1080x1920, bitmap
        // 4000x3000: min(0.27, 0.64) = 0.27, drawn 1080x810 from top (1920 - 810) / 2 = 555.
        float scale = Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight());
        float iw = mBitmap.getWidth() * scale;
        float ih = mBitmap.getHeight() * scale;
        mImageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);

        // Start as wide as the picture and derive the height; if that is too tall, cap the height
        // instead. Example 1:1 on 1080x810: fh = 1080 > 810, so fh = 810 and fw = 810.
        float fw = iw;
        float fh = fw * mAspectY / mAspectX;
        if (fh > ih) {
            fh = ih;
            fw = fh * mAspectX / mAspectY;
        }
        mFrame.set(mImageRect.centerX() - fw / 2, mImageRect.centerY() - fh / 2,
                mImageRect.centerX() + fw / 2, mImageRect.centerY() + fh / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, null, mImageRect, mBitmapPaint);
        // Darken the picture outside the frame.
        canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, mFrame.top, mShadePaint);
        canvas.drawRect(mImageRect.left, mFrame.bottom, mImageRect.right, mImageRect.bottom, mShadePaint);
        canvas.drawRect(mImageRect.left, mFrame.top, mFrame.left, mFrame.bottom, mShadePaint);
        canvas.drawRect(mFrame.right, mFrame.top, mImageRect.right, mFrame.bottom, mShadePaint);
        canvas.drawRect(mFrame, mFramePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        // Returning true for the down event claims the gesture, so the later move events arrive
        // here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mLastX;
                float dy = event.getY() - mLastY;
                mLastX = event.getX();
                mLastY = event.getY();
                // Keep the frame inside the picture.
                dx = Math.max(mImageRect.left - mFrame.left, Math.min(dx, mImageRect.right - mFrame.right));
                dy = Math.max(mImageRect.top - mFrame.top, Math.min(dy, mImageRect.bottom - mFrame.bottom));
                mFrame.offset(dx, dy);
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /**
     * The part of the bitmap under the frame, in bitmap pixels; null when no bitmap is shown or the
     * view has not been laid out yet.
     */
    public Rect getCropRect() {
        // A zero width means layoutImage has not run with a size yet.
        if (mBitmap == null || mImageRect.width() <= 0) {
            return null;
        }
        // The inverse of the fit scale; one factor serves both axes because the fit kept the
        // proportions. Example: 4000 / 1080 ≈ 3.7, so a frame edge 135 px into the image becomes
        // about 500.
        float scale = mBitmap.getWidth() / mImageRect.width();
        Rect r = new Rect(Math.round((mFrame.left - mImageRect.left) * scale),
                Math.round((mFrame.top - mImageRect.top) * scale),
                Math.round((mFrame.right - mImageRect.left) * scale),
                Math.round((mFrame.bottom - mImageRect.top) * scale));
        // Rounding can push an edge a pixel past the bitmap; the intersection clips it back.
        r.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        return r.isEmpty() ? null : r;
    }
}
