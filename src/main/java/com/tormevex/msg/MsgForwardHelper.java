/*
 * Navigation helpers that open MsgListActivity or set the exit animation. Android applies
 * overridePendingTransition only when it is called right after startActivity or finish.
 */
package com.tormevex.msg;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.user.R;

public class MsgForwardHelper {

    /**
     * Only sets the closing animation. The caller must call activity.finish itself, right before
     * this.
     */
    public static void finish(Activity activity) {
        activity.overridePendingTransition(0, R.anim.base_open_out_anim);
    }

    public static void toMsgListActivity(Activity activity) {
        Intent in = new Intent(activity, MsgListActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }
}
