/*
 * Each setter stores its value and calls postInvalidate, and onDraw reads those fields to redraw
 * the whole ring. The progress arc and the text share one Paint, so onDraw sets every paint
 * property it needs before each draw.
 */
package com.tormevex.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress bar: a grey ring with an arc in the progress colour drawn clockwise from
 * the top, covering progress/100 of the circle, and optionally the percentage in the middle.
 * setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

    /**
     * Progress is a share of MAX: 25 gives a sweep of 360 * 25 / 100 = 90 degrees.
     */
    private static final int MAX = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private int roundColor = 0xFFDDDDDD;
    private int roundProgressColor = 0xFF2A9BE8;
    private int textColor = 0xFF333333;
    private float roundWidth;
    private boolean textIsDisplayable = true;
    /**
     * Volatile so a value stored by setProgress on another thread is seen by onDraw on the UI
     * thread.
     */
    private volatile int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The default ring width is 3dp in pixels; at density 2 the ring is 6 pixels thick.
        roundWidth = 3 * getResources().getDisplayMetrics().density;
    }

    public void setTextIsDisplayable(boolean textIsDisplayable) {
        this.textIsDisplayable = textIsDisplayable;
        postInvalidate();
    }

    /** Ring thickness in pixels. */
    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
        postInvalidate();
    }

    public void setCricleProgressColor(int color) {
        this.roundProgressColor = color;
        postInvalidate();
    }

    /** Progress out of 100; values outside 0..100 are clamped. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the stroke is subtracted so the stroke stays inside the view: for a 100x80 view
        // with a 6px ring, the radius is 40 - 3 = 37.
        float radius = Math.min(cx, cy) - roundWidth / 2f;
        // When the view is too small for the stroke, nothing is drawn.
        if (radius <= 0) return;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawCircle(cx, cy, radius, paint);

        // Progress is read once so the arc and the text show the same value even if setProgress
        // runs during the draw.
        int p = progress;
        if (p > 0) {
            paint.setColor(roundProgressColor);
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            // In Android's canvas, 0 degrees is at three o'clock, so -90 starts the arc at the
            // top, and a positive sweep runs clockwise.
            canvas.drawArc(oval, -90, 360f * p / MAX, false, paint);
        }

        // At 0 progress, neither the arc nor the text is drawn.
        if (textIsDisplayable && p > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            paint.setColor(textColor);
            paint.setTextSize(radius / 2f);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Ascent is negative and descent is positive, so shifting by half their sum centres
            // the text vertically on cy.
            canvas.drawText(p + "%", cx, cy - (fm.ascent + fm.descent) / 2f, paint);
        }
    }
}
