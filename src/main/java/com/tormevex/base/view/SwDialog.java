/*
 * The constructor builds the whole layout in code: a rounded white column holding an optional
 * title, the message, a divider and a row with two equal buttons. The click handlers read the
 * listener fields only when a button is tapped, so setOkListener and setCancelListener work
 * whether they are called before or after show. Both buttons close the dialog first and then call
 * their listener.
 */
package com.tormevex.base.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevex.base.util.DensityUtil;

/**
 * A confirm dialog with a title, a message and "确定"/"取消" buttons. The ok button runs the ok
 * listener and closes the dialog; the cancel button runs the cancel listener, if any, and closes it.
 */
public class SwDialog extends Dialog {

    public interface DialogListener {
        void handle();
    }

    /**
     * Both listeners are null until set; a tap then only closes the dialog.
     */
    private DialogListener okListener;
    private DialogListener cancelListener;

    public SwDialog(Context context, String title, String message) {
        super(context);
        // Android requires window features to be requested before setContentView, which is why
        // this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // One 16dp padding value is used for the title and the message.
        int pad = DensityUtil.dip2px(context, 16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(DensityUtil.dip2px(context, 6));
        root.setBackground(bg);
        // Sets a minimum width of 280dp, so a short message still gives a wide dialog.
        root.setMinimumWidth(DensityUtil.dip2px(context, 280));

        // A null or empty title adds no view, and the message then starts the column with its own
        // top padding.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(18);
            titleView.setTextColor(0xFF191919);
            titleView.setPadding(pad, pad, pad, 0);
            root.addView(titleView);
        }

        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextSize(15);
        messageView.setTextColor(0xFF555555);
        messageView.setPadding(pad, pad, pad, pad);
        root.addView(messageView);

        View line = new View(context);
        line.setBackgroundColor(0xFFE0E0E0);
        // The divider is one pixel high, whatever the screen density.
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancelBtn = makeButton(context, "取消", 0xFF888888);
        TextView okBtn = makeButton(context, "确定", 0xFF2A9BE8);
        // Width 0 with weight 1 on both buttons splits the row equally around the 1px separator:
        // cancel on the left, ok on the right.
        buttons.addView(cancelBtn, new LinearLayout.LayoutParams(0, DensityUtil.dip2px(context, 46), 1));
        View sep = new View(context);
        sep.setBackgroundColor(0xFFE0E0E0);
        buttons.addView(sep, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        buttons.addView(okBtn, new LinearLayout.LayoutParams(0, DensityUtil.dip2px(context, 46), 1));
        root.addView(buttons);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the listener runs means the dialog is already closed if the
                // listener opens another screen or throws.
                dismiss();
                if (cancelListener != null) {
                    cancelListener.handle();
                }
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (okListener != null) {
                    okListener.handle();
                }
            }
        });

        setContentView(root);
        if (getWindow() != null) {
            // A transparent window background lets the rounded white drawable show as the dialog's
            // edge.
            getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        }
        // Closing the dialog by touching outside it does not run the cancel listener, because only
        // the cancel button calls it.
        setCanceledOnTouchOutside(true);
    }

    /**
     * Builds a centred, clickable text button with a 16sp label in the given colour.
     */
    static TextView makeButton(Context context, String text, int color) {
        TextView btn = new TextView(context);
        btn.setText(text);
        btn.setTextSize(16);
        btn.setTextColor(color);
        btn.setGravity(Gravity.CENTER);
        btn.setClickable(true);
        return btn;
    }

    public void setOkListener(DialogListener okListener) {
        this.okListener = okListener;
    }

    public void setCancelListener(DialogListener cancelListener) {
        this.cancelListener = cancelListener;
    }
}
