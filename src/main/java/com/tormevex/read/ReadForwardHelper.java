/*
 * Static helpers that start the reading screens from a given activity, each one following
 * startActivity with the same base_open_in_anim/base_open_out_anim transition.
 */
package com.tormevex.read;

import android.app.Activity;
import android.content.Intent;

import com.tormevex.ebase.data.ReadCategory;

public class ReadForwardHelper {

    public static void toReadIndexActivity(Activity activity) {
        // An empty day makes ReadIndexActivity show today's articles and its history button.
        toReadIndexActivity(activity, "");
    }

	public static void toReadIndexActivity(Activity activity, String day){

        Intent in = new Intent(activity, ReadIndexActivity.class);
        // Read back in ReadIndexActivity.onCreate under the same "day" key. A non-empty value
        // shows that day's list with the date in the title.
        in.putExtra("day", day);
        activity.startActivity(in);
        // Must run right after startActivity so the transition applies to this launch.
        activity.overridePendingTransition(R.anim.base_open_in_anim,
                R.anim.base_open_out_anim);
    }

    public static void toReadIndexHistoryActivity(Activity activity){

        Intent in = new Intent(activity, HistoryReadIndexActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.base_open_in_anim,
                R.anim.base_open_out_anim);
    }

    public static void toReadIndexListHistoryActivity(Activity activity){

        Intent in = new Intent(activity, HistoryReadIndexListActivity.class);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.base_open_in_anim,
                R.anim.base_open_out_anim);
    }
    public static void toReadIndexListActivity(Activity activity) {
        // Passes an empty day, the same default as toReadIndexActivity.
        toReadIndexListActivity(activity, "");
    }


    public static void toReadIndexListActivity(Activity activity, String day){

        Intent in = new Intent(activity, ReadIndexListActivity.class);
        in.putExtra("day", day);
        activity.startActivity(in);
        activity.overridePendingTransition(R.anim.base_open_in_anim,
                R.anim.base_open_out_anim);
    }
	public static void toReadListActivity(ReadCategory readCategory, Activity activity){

		Intent in = new Intent(activity, ReadListActivity.class);
		// ReadListActivity receives the category under the "menu" key.
		in.putExtra("menu",readCategory);
		activity.startActivity(in);
		activity.overridePendingTransition(R.anim.base_open_in_anim,
				R.anim.base_open_out_anim);
	}

	public static void toReadFavorListActivity(Activity activity) {
		Intent in = new Intent(activity, ReadFavorListActivity.class);
		activity.startActivity(in);
		activity.overridePendingTransition(R.anim.base_open_in_anim,
				R.anim.base_open_out_anim);
	}

}
