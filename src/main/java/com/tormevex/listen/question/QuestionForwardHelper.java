/*
 * Opens QuestionDetailActivity for the given article and id, always with type listen, adding
 * FLAG_ACTIVITY_NEW_TASK and a custom opening animation.
 */
package com.tormevex.listen.question;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.listen.R;

public class QuestionForwardHelper {
    public static void toQuestionDetailActivity(Activity mActivity, ListenActicle la, String id) {
        Intent intent = new Intent(mActivity, QuestionDetailActivity.class);
        intent.putExtra("la", la);
        intent.putExtra("id", id);
        intent.putExtra("type", "listen");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
        // Called right after startActivity so this animation replaces the default transition.
        mActivity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }


}
