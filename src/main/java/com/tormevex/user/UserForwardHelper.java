/*
 * Static helpers that start user screens from a caller. The edit screen opens with a custom enter
 * and exit animation. The login, password and register helpers add FLAG_ACTIVITY_NEW_TASK. The
 * password, register and third-login helpers start for a result with request code 0, and the
 * password and register screens also receive the given title as the "title" extra.
 */
package com.tormevex.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UserForwardHelper {

    public static void toUserEditActivity(Activity activity) {
        Intent in = new Intent(activity, UserEditActivity.class);
        activity.startActivity(in);
        // overridePendingTransition applies to the transition just started, so it has to come
        // after startActivity.
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void toLoginActivity(Context context) {
        Intent in = new Intent(context, LoginActivity.class);
        // Without NEW_TASK, startActivity fails when the context is not an Activity, such as an
        // application context.
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(in);
    }

    public static void toUpdatePwdActivity(Activity activity, String title) {
        Intent in = new Intent(activity, UpdatePwdActivity.class);
        in.putExtra("title", title);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 is shared with toRegisterActivity and toThirdLoginActivity, so
        // onActivityResult cannot tell these screens apart by the code alone.
        activity.startActivityForResult(in, 0);
    }

    public static void toRegisterActivity(Activity activity, String title) {
        Intent in = new Intent(activity, RegisterActivity.class);
        in.putExtra("title", title);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(in, 0);
    }

    public static void toThirdLoginActivity(Activity activity) {
        // Opens the same LoginActivity as toLoginActivity, but for a result.
        Intent in = new Intent(activity, LoginActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(in, 0);
    }

}
