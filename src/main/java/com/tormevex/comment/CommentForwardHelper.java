/*
 * Static helpers that open the comment screens, passing source and user or target values as intent
 * extras. The two Activity-based helpers also apply the comment open transition; the Context-based
 * one starts the screen plainly.
 */
package com.tormevex.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class CommentForwardHelper {

    /**
     * Opens MyCommentActivity with the open transition, which needs an Activity.
     */
    public static void toMyCommentActivity(Activity activity, String source, String userId) {
        Intent in = new Intent(activity, MyCommentActivity.class);
        in.putExtra("source", source);
        in.putExtra("userId", userId);

        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.rcomment_open_in_anim, R.anim.rcomment_open_out_anim);
    }

    public static void toToMyCommentActivity(Activity activity, String source, String userId) {
        Intent in = new Intent(activity, ToMyCommentActivity.class);
        in.putExtra("source", source);
        in.putExtra("userId", userId);

        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.rcomment_open_in_anim, R.anim.rcomment_open_out_anim);
    }

    /**
     * Starts CommentActivity with the target id as a long, the title and the source.
     */
    public static void toCommentActivity(Context context, long toTarget, String title, String source) {
        Intent in = new Intent(context, CommentActivity.class);
        in.putExtra("targetId", toTarget);
        in.putExtra("title", title);
        in.putExtra("source", source);

        context.startActivity(in);
    }

}
