/*
 * The constructor turns each item into a tappable row, with a 1px divider between rows, in a
 * vertical column. That column is wrapped in a ScrollView, so a long list scrolls inside the
 * dialog. Each row's click handler captures its own index and text, then reads itemListener at tap
 * time, so the listener may be set after construction.
 */
package com.tormevex.base.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormevex.base.util.DensityUtil;

import java.util.List;

/**
 * A dialog listing text items; tapping one closes the dialog and passes its index and text to the
 * item listener.
 */
public class SwListDialog extends Dialog {

    public interface ItemListener {
        void click(int position, String title);
    }

    /**
     * While the listener is null, tapping a row only closes the dialog.
     */
    private ItemListener itemListener;

    public SwListDialog(Context context, List<String> items) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = DensityUtil.dip2px(context, 16);

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // A null list gives an empty scrolling panel.
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                // Each row captures its own final copies, so row 2 always reports position 2 and
                // its text.
                final int position = i;
                final String item = items.get(i);
                // Each row except the first gets a divider above it, so 3 items give row, line,
                // row, line, row.
                if (i > 0) {
                    View line = new View(context);
                    line.setBackgroundColor(0xFFE0E0E0);
                    list.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
                TextView row = new TextView(context);
                row.setText(item);
                row.setTextSize(16);
                row.setTextColor(0xFF191919);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(pad, 0, pad, 0);
                // Each row is at least 48dp high, even when its text is short.
                row.setMinHeight(DensityUtil.dip2px(context, 48));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before the listener runs.
                        dismiss();
                        if (itemListener != null) {
                            itemListener.click(position, item);
                        }
                    }
                });
                list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        // A ScrollView takes only one child, so the rows live in the inner LinearLayout.
        ScrollView root = new ScrollView(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(DensityUtil.dip2px(context, 6));
        root.setBackground(bg);
        root.setMinimumWidth(DensityUtil.dip2px(context, 280));
        root.addView(list);

        setContentView(root);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Closing the dialog by touching outside it calls no listener.
        setCanceledOnTouchOutside(true);
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }
}
