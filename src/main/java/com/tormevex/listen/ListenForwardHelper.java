/*
 * Static entry points that open each listen screen from a given Activity. Every method builds an
 * explicit Intent, attaches the extras that screen expects, starts it and applies the same
 * base_open_in/base_open_out transition pair. The extra keys "listen", "name", "code", "id" and
 * "menu" must match those read by the target screens.
 */
package com.tormevex.listen;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.ebase.data.ListenActicle;
import com.tormevex.ebase.data.ListenMenu;

public class ListenForwardHelper {
    /**
     * Sends the article under the key "listen". Callers include ListenFragment and other screens
     * that open a single feed.
     */
    public static void toListenFeedActivity(Activity activity, ListenActicle listen) {
        Intent in = new Intent(activity, ListenFeedActivity.class);
        in.putExtra("listen", listen);
        activity.startActivity(in);
        // overridePendingTransition must come right after startActivity so it applies to the
        // transition that call starts.
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void toListenFmCategoryActivity(Activity activity) {
        Intent in = new Intent(activity, ListenFmCategoryActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void toNewListenCategoryActivity(Activity activity) {
        Intent in = new Intent(activity, NewListenCategoryActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void toListenRadioActivity(Activity activity) {
        Intent in = new Intent(activity, ListenRadioActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    /**
     * ListenFragment uses this for header rows, passing the category name shown in the header as
     * "name".
     */
    public static void toListenCategoryActivity(Activity activity, String categoryName) {
        Intent in = new Intent(activity, ListenCategoryActivity.class);
        in.putExtra("name", categoryName);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }
    /**
     * Both values travel as strings: the topic code under "code" and its display name under
     * "name".
     */
    public static void toListenTopicActicleActivity(Activity activity, String code, String name) {
        Intent in = new Intent(activity, ListenTopicActicleActivity.class);
        in.putExtra("name", name);
        in.putExtra("code", code);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }
    /**
     * Because id is a boxed Long, putExtra resolves to the Serializable overload, so a null id is
     * stored as is rather than unboxed. The menu object goes under "menu" next to its id and name.
     */
    public static void toListenListFileActivity(Activity activity, Long id, String menuName, ListenMenu menu) {
        Intent in = new Intent(activity, ListenFileListActivity.class);
        in.putExtra("id", id);
        in.putExtra("name", menuName);
        in.putExtra("menu", menu);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }
    /**
     * Same id and name keys as the file-list screen, but without the menu object.
     */
    public static void toListenDownloadListActivity(Activity activity, Long id, String menuName) {
        Intent in = new Intent(activity, ListenDownloadListActivity.class);
        in.putExtra("id", id);
        in.putExtra("name", menuName);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }
    public static void toListenQuery(Activity activity){
        Intent in = new Intent(activity, QueryListenActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }
    public static void toListenRadioQuery(Activity activity){
        Intent in = new Intent(activity, QueryListenRadioActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }

    public static void toListenFavorListActivity(Activity activity){
        Intent in = new Intent(activity, ListenFavorListActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.base_open_in_anim, R.anim.base_open_out_anim);
    }
}
