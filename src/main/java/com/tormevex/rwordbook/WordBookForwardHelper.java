/*
 * Opens each word-book screen with an explicit intent that carries FLAG_ACTIVITY_NEW_TASK and any
 * extras the target reads. Every method starts the screen for result with request code 0 and
 * applies the same open animation. Screens tied to a menu get the Serializable WordBookMenu under
 * the "menu" key, and the listen list gets its id and type as strings.
 */
package com.tormevex.rwordbook;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.rtranslate.R;

public class WordBookForwardHelper {

    public static void toWordBookMenuDetailActivity(WordBookMenu menu, Activity activity) {
        Intent in = new Intent(activity, WordBookMenuDetailActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // WordBookGroupActivity reads this back with getSerializableExtra("menu"), so the key must
        // match the one the target screen reads.
        in.putExtra("menu", menu);
        // Every screen uses request code 0, so a caller's onActivityResult cannot tell from the
        // code which screen returned.
        activity.startActivityForResult(in, 0);
        // The transition override applies to the activity start just made, so it must follow
        // startActivityForResult.
        activity.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
    }


    public static void toWordBookTabActivity(Activity activity) {
        Intent in = new Intent(activity, WordBookTabActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(in, 0);
        activity.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
    }

    public static void toWordBookActivity(Activity activity) {
        Intent in = new Intent(activity, WordBookActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(in, 0);
        activity.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
    }

    public static void toWordbookGroupActivity(WordBookMenu wordBookMenu, Activity activity) {
        Intent in = new Intent(activity, WordBookGroupActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra("menu", wordBookMenu);
        activity.startActivityForResult(in, 0);
        activity.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
    }

    /**
     * The id and type extras are passed as plain strings under the keys "id" and "type".
     */
    public static void toWordbookListenListActivity(String id, String type, Activity activity) {
        Intent in = new Intent(activity, ListenWordListActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra("id", id);
        in.putExtra("type", type);

        activity.startActivityForResult(in, 0);
        activity.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
    }

    public static void toWordbookListActivity(WordBookMenu wordBookMenu, Activity activity) {
        Intent in = new Intent(activity, WordBookListActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.putExtra("menu", wordBookMenu);
        activity.startActivityForResult(in, 0);
        activity.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
    }

    public static void toWordBookMenuActivity(Activity activity) {
        Intent in = new Intent(activity, WordBookMenuActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(in, 0);
        activity.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
    }
}
