package com.tormevex.base.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class SpanUtils {

    /**
     * Shows text with the characters from start (inclusive) to end (exclusive) enlarged to sizeDp
     * and coloured with the colour resource colorRes.
     */
    public static void changeTextSize(TextView textView, String text, int start, int end, int sizeDp, int colorRes) {
        SpannableString span = new SpannableString(text);
        // true makes the size dp rather than pixels. start and end must lie within text with start
        // <= end, or setSpan throws.
        span.setSpan(new AbsoluteSizeSpan(sizeDp, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(textView.getResources().getColor(colorRes)), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }
}
