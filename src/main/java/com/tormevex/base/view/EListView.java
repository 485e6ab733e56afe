/*
 * Adds pull-to-refresh and load-more to a ListView by owning one header and one footer view. init
 * builds both and registers this list as its own scroll listener. onTouchEvent turns drags at the
 * top of the list into header height through setHeaderHeight; on release it either starts a
 * refresh or collapses the header. Scrolling to the end and tapping the footer both go through
 * startLoadMore. The refreshing and loading flags stay set until the caller's stopRefresh or
 * stopLoadMore, so the listener is not called again in the meantime.
 */
package com.tormevex.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevex.base.util.DensityUtil;

/**
 * A ListView with pull-to-refresh at the top and load-more at the end.
 * <p>
 * The refresh header is always the list's first header view, so adapter positions are offset by
 * one in item listeners. Pulling it down past {@link #refreshHeight} and releasing calls
 * {@link IXListViewListener#onRefresh()}; while load-more is enabled, reaching the end of the list
 * (or tapping the "查看更多" footer) calls {@link IXListViewListener#onLoadMore()}. The caller
 * ends each with {@link #stopRefresh()} / {@link #stopLoadMore()}.
 */
public class EListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Drag distance is divided by this, so a 90px finger move grows the header by 50px.
     */
    private static final float PULL_RATIO = 1.8f;

    private IXListViewListener listener;
    private OnScrollListener userScrollListener;

    private LinearLayout headerContent;
    private TextView headerText;
    private TextView headerTime;
    /**
     * Current height of the header content in pixels; setHeaderHeight keeps it at zero or more.
     */
    private int headerHeight = 0;
    /**
     * Height the header must reach to trigger a refresh, and the height it holds while refreshing:
     * 60dp.
     */
    private int refreshHeight;

    private LinearLayout footerView;
    private TextView footerText;

    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = false;
    private boolean refreshing = false;
    private boolean loading = false;

    /**
     * Raw Y of the previous touch event, or -1 when no gesture is being tracked.
     */
    private float lastY = -1;
    /**
     * Set once a pull has taken over the current gesture, so that the release can be consumed too.
     */
    private boolean pulling = false;

    public EListView(Context context) {
        super(context);
        init(context);
    }

    public EListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        refreshHeight = DensityUtil.dip2px(context, 60);
        int pad = DensityUtil.dip2px(context, 8);

        // header: a container whose height grows while pulling; text sits at its bottom
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        headerContent.setPadding(0, 0, 0, pad);
        headerText = new TextView(context);
        headerText.setTextColor(0xFF666666);
        headerText.setTextSize(14);
        headerText.setText("下拉刷新");
        headerTime = new TextView(context);
        headerTime.setTextColor(0xFF999999);
        headerTime.setTextSize(11);
        headerTime.setVisibility(View.GONE);
        headerContent.addView(headerText);
        headerContent.addView(headerTime);
        // The content starts at height 0, so the header takes no space until it is pulled.
        header.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        // Added in the constructor before any adapter, and marked not selectable, so it is always
        // position 0 and never clickable.
        addHeaderView(header, null, false);

        // footer: "查看更多", hidden while load-more is disabled
        footerView = new LinearLayout(context);
        footerView.setOrientation(LinearLayout.VERTICAL);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setTextColor(0xFF666666);
        footerText.setTextSize(14);
        footerText.setPadding(0, pad * 2, 0, pad * 2);
        footerText.setText("查看更多");
        footerText.setVisibility(View.GONE);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footerView.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footerView, null, false);

        // Registers on the superclass directly, because this class overrides setOnScrollListener
        // to store the caller's listener instead. Both scroll callbacks below forward to that
        // stored listener.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // Disabling also drops any refresh in progress and hides the header, without telling the
        // listener.
        if (!enable) {
            refreshing = false;
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Enabling clears the loading flag and restores the footer label, so a load left running
        // before a disable does not block the next one.
        if (enable) {
            loading = false;
            footerText.setText("查看更多");
            footerText.setVisibility(View.VISIBLE);
        } else {
            footerText.setVisibility(View.GONE);
        }
    }

    /** Ends a refresh: the header collapses back to nothing. */
    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    /** Ends a load-more: the footer shows "查看更多" again. */
    public void stopLoadMore() {
        loading = false;
        footerText.setText("查看更多");
    }

    /** Shows a last-refresh time under the header text; empty hides it. */
    public void setRefreshTime(String time) {
        headerTime.setText(time);
        headerTime.setVisibility(TextUtils.isEmpty(time) ? View.GONE : View.VISIBLE);
    }

    private void startLoadMore() {
        // A second trigger while a load is running does nothing, and neither does any trigger
        // while load-more is disabled.
        if (!pullLoadEnable || loading) return;
        loading = true;
        footerText.setText("正在加载...");
        if (listener != null) listener.onLoadMore();
    }

    private void setHeaderHeight(int height) {
        // Pushing the header back past zero would give a negative height, so the value is clamped.
        headerHeight = Math.max(0, height);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        lp.height = headerHeight;
        headerContent.setLayoutParams(lp);
        // Label priority: a running refresh comes first, then whether the pull has reached
        // refreshHeight.
        if (refreshing) {
            headerText.setText("正在加载...");
        } else if (headerHeight >= refreshHeight) {
            headerText.setText("松开刷新");
        } else {
            headerText.setText("下拉刷新");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                // A move can arrive without a down having been seen here. In that case the first
                // move only sets the reference point and gives dy 0.
                if (lastY == -1) lastY = ev.getRawY();
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // At the top means the header row is the first row on screen and its top is not
                // above the padding.
                boolean atTop = getFirstVisiblePosition() == 0
                        && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
                // Once the header is open, upward moves (negative dy) are taken as well, so the
                // user can push the header closed again.
                if (pullRefreshEnable && atTop && (headerHeight > 0 || dy > 0)) {
                    setHeaderHeight((int) (headerHeight + dy / PULL_RATIO));
                    // Keeps the list pinned at the top while the header grows.
                    setSelection(0);
                    if (!pulling) {
                        pulling = true;
                        // the list's own press/scroll handling is cancelled so no item gets clicked
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // Consuming the move stops the list from scrolling at the same time.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // On release, a header past refreshHeight with no refresh running starts a refresh
                // and holds at refreshHeight. Otherwise the header returns to refreshHeight if a
                // refresh is running, or to 0 if not. For example, with refreshHeight 60,
                // releasing at 45 collapses the header and releasing at 70 starts a refresh.
                if (headerHeight > 0 && pullRefreshEnable) {
                    if (!refreshing && headerHeight >= refreshHeight) {
                        refreshing = true;
                        setHeaderHeight(refreshHeight);
                        if (listener != null) listener.onRefresh();
                    } else {
                        setHeaderHeight(refreshing ? refreshHeight : 0);
                    }
                }
                if (pulling) {
                    pulling = false;
                    // The list already got a cancel when the pull began, so the release is
                    // consumed here and no item is clicked.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stores the caller's listener rather than replacing this list as the registered one,
        // which has to stay in place for load-more.
        userScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // loads only after a user scroll stops at the end, so a short list does not load by itself
        if (scrollState == SCROLL_STATE_IDLE && getCount() > 0
                && getLastVisiblePosition() >= getCount() - 1) {
            startLoadMore();
        }
        if (userScrollListener != null) userScrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null)
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
}
