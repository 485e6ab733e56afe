/*
 * Draws a centred row of page dots for a ViewPager and moves one highlighted dot as pages scroll.
 * setViewPager registers this view as the pager's page-change listener and reads the starting
 * page. After that, onPageScrolled keeps currentPage and pageOffset in step with the drag, and
 * onPageScrollStateChanged snaps them to the pager's current item once scrolling stops. onMeasure
 * and onDraw share one geometry, with dot centres 3 × radius apart, so changing the spacing means
 * changing both. Each page callback is forwarded to the optional listener after any update of the
 * indicator's own state.
 */
package com.tormevex.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager, centred in the view. Every dot is filled with the
 * page colour and outlined with the stroke colour; the dot of the current page is filled with the
 * fill colour and slides along while the pager scrolls. Page events are passed on to the listener
 * set with {@link #setOnPageChangeListener}.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private float radius;
    /**
     * Page the moving dot starts from. During a drag it is the left page of the pair, and
     * pageOffset (0 to 1) gives how far the dot has gone toward the next one.
     */
    private int currentPage;
    private float pageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        // Default radius is 3dp, so 6px at density 2; the stroke defaults to 1dp.
        radius = 3 * density;
        pagePaint.setStyle(Paint.Style.FILL);
        // The page colour starts fully transparent, so onDraw skips the page fill until
        // setPageColor gives it some alpha.
        pagePaint.setColor(0x00000000);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xFFDDDDDD);
        strokePaint.setStrokeWidth(density);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing, so this view is not added as a listener
        // twice.
        if (viewPager == view) return;
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        // The measured width depends on the page count, so a new layout pass is requested as well
        // as a redraw.
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setPageColor(int color) {
        pagePaint.setColor(color);
        invalidate();
    }

    private int getPageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) return;
        // Clamps the stored page if the adapter has shrunk since the last callback, keeping the
        // moving dot inside the row.
        if (currentPage >= count) currentPage = count - 1;

        float spacing = radius * 3;
        float totalWidth = (count - 1) * spacing;
        // Centres the row in the padded area. For width 100, no padding, 4 dots and radius 6,
        // totalWidth is 54 and the first centre lands at 23.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - totalWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        // The stroke is centred on the circle edge, so outlined dots are shrunk by half the stroke
        // width to keep the outline inside radius.
        float pageRadius = strokePaint.getStrokeWidth() > 0 ? radius - strokePaint.getStrokeWidth() / 2f : radius;
        for (int i = 0; i < count; i++) {
            float cx = left + i * spacing;
            if (pagePaint.getAlpha() > 0) {
                canvas.drawCircle(cx, cy, pageRadius, pagePaint);
            }
            if (strokePaint.getStrokeWidth() > 0) {
                canvas.drawCircle(cx, cy, pageRadius, strokePaint);
            }
        }
        // The moving dot is drawn last, at full radius, over the outlines. With currentPage 1,
        // pageOffset 0.5 and spacing 18, it sits 27px right of the first centre.
        float fillX = left + (currentPage + pageOffset) * spacing;
        canvas.drawCircle(fillX, cy, radius, fillPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        float stroke = strokePaint.getStrokeWidth();
        // Width matches the row in onDraw: count diameters plus a one-radius gap between
        // neighbours. For example, 4 dots of radius 6 give 48 + 18 = 66, which is the 54 between
        // the outer centres plus one diameter. Adding stroke and 1px allows for the outline and
        // for the int truncation.
        int wantWidth = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
                + Math.max(0, count - 1) * radius + stroke + 1);
        int wantHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + stroke + 1);
        setMeasuredDimension(resolveSize(wantWidth, widthMeasureSpec), resolveSize(wantHeight, heightMeasureSpec));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // ViewPager reports the left page of the pair being shown, so position plus offset gives
        // the dot's fractional place.
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // the dot itself follows onPageScrolled, which also runs for a jump without animation
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When scrolling settles, the pager's current item is taken as final and the offset is
        // cleared. This way a drag that ends part-way cannot leave the dot between two slots.
        if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
            currentPage = viewPager.getCurrentItem();
            pageOffset = 0;
            invalidate();
        }
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
