/*
 * Styles comment and title text in TextViews with spans. setUnderLineText underlines a whole
 * string in light grey through LinkSpannable. getCommentHeadLastIndex finds the colon that ends a
 * reply's head. populateCommentTitle and populateComment colour the text around that colon, and
 * leave the view's text unset when there is no head or no text after the colon.
 */
package com.tormevex.readfollow;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.UpdateAppearance;
import android.widget.TextView;

public class NewsUtils {

    public static void setUnderLineText(TextView textView, String aTitle) {
        Spannable span = new SpannableString(aTitle);
        // The span covers the whole string, from 0 to its length.
        span.setSpan(new LinkSpannable(), 0, aTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
    }

    /**
     * Paints text light grey and underlined. Implementing UpdateAppearance makes the span's
     * draw-state change apply when the text is drawn.
     */
    public static class LinkSpannable extends CharacterStyle implements UpdateAppearance {
        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setColor(Color.parseColor("#cccccc"));
            tp.setUnderlineText(true);
        }
    }

    public static void populateCommentTitle(TextView tv, String aTitle){
        if(aTitle == null){
            return ;
        }
        int end = getCommentHeadLastIndex(aTitle);
        // Nothing is set on the view without a reply head, or when the colon is the last
        // character. The view then keeps whatever text it already had.
        if(end < 0 || end >= aTitle.length() - 1){
            return;
        }

        int len = aTitle.length();

        Spannable span = new SpannableString(aTitle);
        int headColor = tv.getContext().getResources().getColor(R.color.comment_text_head);
        int color = tv.getContext().getResources().getColor(R.color.comment_text_body);
        // Example: for "回复ab: hi" the colon is at index 4. The head span covers [0, 5) and the
        // body span covers [5, 8).
        span.setSpan(new ForegroundColorSpan(headColor), 0, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(color), end + 1, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(span);
    }

    public static void populateComment(TextView tv, String aTitle){
        if(aTitle == null){
            return ;
        }

        int end = getCommentHeadLastIndex(aTitle);
        if(end < 0 || end >= aTitle.length() - 1){
            return;
        }

        int len = aTitle.length();

        Spannable span = new SpannableString(aTitle);
        int color = tv.getContext().getResources().getColor(R.color.comment_text_head);
        // The colon and everything after it take the head colour; the text before it keeps the
        // view's default colour.
        span.setSpan(new ForegroundColorSpan(color), end,  len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(span);
    }

    public static int getCommentHeadLastIndex(String aTitle){
        // Returns the first ASCII colon's index only for text starting with "回复", and -1
        // otherwise. A full-width colon does not count.
        int index = aTitle.indexOf(":");
        if(!aTitle.startsWith("回复")){
            return -1;
        }
        if(index < 0){
            return -1;
        }
        return index;
    }
}
