/*
 * Opens TranslateActivity in a new task with request code 0 and the module's open transition; one
 * overload also passes a line of text to translate.
 */
package com.tormevex.rtranslate;

import android.app.Activity;
import android.content.Intent;

public class TranslateForwardHelper {

    public static void toTranslateActivity(Activity activity) {
        Intent in = new Intent(activity, TranslateActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(in, 0);
        activity.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
    }

    public static void toTranslateActivity(Activity activity, String line) {
        Intent in = new Intent(activity, TranslateActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The text is passed under the extra key "translateLine".
        in.putExtra("translateLine", line);
        activity.startActivityForResult(in, 0);
        activity.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
    }

}
