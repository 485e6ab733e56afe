/*
 * Applies coloured spans to comment text in TextViews: a grey underlined style over the whole
 * text, and head/body colouring for replies that start with 回复 and contain a colon.
 * getCommentHeadLastIndex finds that colon, and the two populate methods colour around it.
 */
package com.tormevex.comment;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.UpdateAppearance;
import android.widget.TextView;

public class NewsUtils {
    public static void setUnderLineText(TextView aTextView, String aTitle) {
        Spannable span = new SpannableString(aTitle);
        LinkSpannable span1 = new LinkSpannable();
        span.setSpan(span1, 0, aTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        aTextView.setText(span);
    }
    
    public static void populateCommentTitle(TextView aTextView, String commentTitle) {
    	if(commentTitle != null) {
	    	// Spans are applied only for a reply prefix whose colon is not the last character;
	    	// otherwise the view keeps its previous text. For "回复A: hi" the colon is at 3, so 0..4
	    	// takes the head colour and 4..end the body colour.
	    	int start = getCommentHeadLastIndex(commentTitle);
	    	if(start >= 0 && start < commentTitle.length() - 1) {
	    		int end = commentTitle.length();
			   		Spannable span = new SpannableString(commentTitle);

				   	int headColor = aTextView.getContext().getResources().getColor(R.color.comment_text_head);   	
				   	int bodyColor = aTextView.getContext().getResources().getColor(R.color.comment_text_body);
				   	   	
				   	span.setSpan(new ForegroundColorSpan(headColor), 0, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				   	span.setSpan(new ForegroundColorSpan(bodyColor), start + 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				   	
				   	aTextView.setText(span);  
			   	}
	    	}
    }
    public static void populateComment(TextView aTextView, String commentTitle) {
    	if(commentTitle != null) {
	    	int start = getCommentHeadLastIndex(commentTitle);
	    	if(start >= 0 && start < commentTitle.length() - 1) {
	    		int end = commentTitle.length();
	    		Spannable span = new SpannableString(commentTitle);
		   	   	
			int bodyColor = aTextView.getContext().getResources().getColor(R.color.comment_text_head);
			   	   	
				// Unlike populateCommentTitle, the range starts at the colon itself and the prefix
				// keeps the view's default colour.
				span.setSpan(new ForegroundColorSpan(bodyColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			   	
		   	aTextView.setText(span);  
	   	}
	    }
	}
    
    /**
     * Returns the index of the first colon, but only for text that starts with 回复; any other text
     * gives -1.
     */
    public static int getCommentHeadLastIndex(String title) {
    	int index = title.indexOf(":");
    	if(title.startsWith("回复") && index >= 0) {
    		return index;
    	} else {
    		return -1;
    	}
    }

    public static class LinkSpannable extends CharacterStyle implements UpdateAppearance {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#cccccc"));
            ds.setUnderlineText(true);
        }
    }
}
