package com.tormevex.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows can be swiped to the left. The row follows the finger and springs back
 * on release; a swipe past a third of the row's width opens the row's action, i.e. runs the
 * list's OnItemLongClickListener for that row (for example a delete confirmation). Adds no header
 * rows, so positions match the adapter.
 */
public class SwipeListView extends ListView {

    private final int touchSlop;
    private float downX, downY;
    /**
     * This is the adapter position under the finger at ACTION_DOWN, or INVALID_POSITION if the
     * finger is not over a row.
     */
    private int downPosition = INVALID_POSITION;
    private View swipeView;
    private boolean swiping = false;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        downPosition = pointToPosition((int) downX, (int) downY);
        // pointToPosition gives an adapter position, and the child index is that minus the first
        // visible position. With no row under the finger there is no swipe.
        swipeView = downPosition == INVALID_POSITION ? null : getChildAt(downPosition - getFirstVisiblePosition());
    }

    /** True once the finger has moved far enough to the left, mostly horizontally. */
    private boolean startsSwipe(MotionEvent ev) {
        if (swipeView == null) return false;
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // For example, with a slop of 8 px, dx = -20 and dy = 9 starts a swipe, but dy = 11 does
        // not. Rightward moves never start one.
        return dx < -touchSlop && Math.abs(dx) > 2 * Math.abs(dy);
    }

    /** Cancels the list's own press, scroll and long-press tracking for this gesture. */
    private void cancelListTouch(MotionEvent ev) {
        // A copy is used so the caller's event is left unchanged; the copy is recycled straight
        // after.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the gesture from the row's children, and the cancel stops
                // the list firing a click or long-press for it.
                if (!swiping && startsSwipe(ev)) {
                    swiping = true;
                    cancelListTouch(ev);
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            onDown(ev);
        } else if (action == MotionEvent.ACTION_MOVE && !swiping && startsSwipe(ev)) {
            swiping = true;
            cancelListTouch(ev);
        }
        if (!swiping) {
            return super.onTouchEvent(ev);
        }

        // Only leftward offsets count; moving back right past the start point clamps to 0.
        float dx = Math.min(0, ev.getX() - downX);
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // The row never slides further than its own width. swipeView is non-null here
                // because startsSwipe requires it.
                swipeView.setTranslationX(Math.max(dx, -swipeView.getWidth()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                final View view = swipeView;
                // The row always springs back, whether or not the action fires.
                view.animate().translationX(0).setDuration(200).start();
                // On a 300 px row the finger must be more than 100 px left at release.
                // ACTION_CANCEL never fires the action.
                if (action == MotionEvent.ACTION_UP && -dx > view.getWidth() / 3f
                        && getOnItemLongClickListener() != null && downPosition != INVALID_POSITION) {
                    getOnItemLongClickListener().onItemLongClick(this, view, downPosition,
                            getItemIdAtPosition(downPosition));
                }
                swiping = false;
                swipeView = null;
                break;
        }
        // All events are consumed while swiping, so the list does not scroll.
        return true;
    }
}
