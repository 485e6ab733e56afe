package com.tormevex.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text block that shows at most {@link #COLLAPSED_LINES} lines, with a "展开" toggle under it
 * when the text is longer; the toggle expands to the full text and then reads "收起".
 */
public class CollapsibleTextView extends LinearLayout {

    /**
     * This limit is used both to decide whether the toggle is needed and as the collapsed height.
     */
    private static final int COLLAPSED_LINES = 4;

    private final TextView descView;
    private final TextView toggleView;
    private boolean expanded = false;
    private boolean pendingCheck = false;

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;

        descView = new TextView(context);
        descView.setTextColor(0xFF333333);
        descView.setTextSize(15);
        descView.setLineSpacing(4 * density, 1f);
        addView(descView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        toggleView = new TextView(context);
        toggleView.setTextColor(0xFF2A9BE8);
        toggleView.setTextSize(14);
        toggleView.setPadding(0, (int) (4 * density), 0, (int) (4 * density));
        toggleView.setText("展开");
        toggleView.setVisibility(GONE);
        toggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                applyState();
            }
        });
        addView(toggleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Sets the text, collapsed; the toggle appears once the laid-out text is found to be longer. */
    public void setDesc(CharSequence text, TextView.BufferType bufferType) {
        expanded = false;
        toggleView.setVisibility(GONE);
        // The line cap is lifted first, so the next layout counts every line. Under the previous
        // cap, getLineCount would stop at 4 and the toggle would never appear.
        descView.setMaxLines(Integer.MAX_VALUE);
        descView.setText(text, bufferType);
        // The check has to wait for onLayout, because the line count depends on the laid-out
        // width.
        pendingCheck = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // the full line count is known only after the text has been laid out at its real width
        if (pendingCheck && descView.getLayout() != null && descView.getWidth() > 0) {
            // The flag is cleared before checking, so each setDesc is checked once.
            pendingCheck = false;
            if (descView.getLineCount() > COLLAPSED_LINES) {
                // Deferred until after this layout pass, since showing the toggle and changing max
                // lines both change the layout again. Text that fits in 4 lines keeps the toggle
                // hidden and the cap lifted.
                post(new Runnable() {
                    @Override
                    public void run() {
                        toggleView.setVisibility(VISIBLE);
                        applyState();
                    }
                });
            }
        }
    }

    private void applyState() {
        descView.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        toggleView.setText(expanded ? "收起" : "展开");
    }
}
