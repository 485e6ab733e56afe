/*
 * Stores the chosen playback-speed index in a preference and maps it to a float rate. The dialog
 * lists the labels, marks the saved index, and on a pick shows that label, saves the index, then
 * passes the pick on to the caller's listener.
 */
package com.tormevex.settings;

import android.content.Context;

import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.SwListDialog;

import java.util.ArrayList;
import java.util.List;

public class RadioPlaySettingUtils {
    /**
     * The two arrays are matched by index and the saved preference is an index into them, so both
     * must keep the same length and order.
     */
    static String[] velocity = {"0.25倍速度", "0.5倍速度", "1倍速度", "2倍速度", "4倍速度"};
    static float[] velocitys = {0.6f, 0.8f, 1f, 1.2f, 1.6f};

    public static void showRadioPlayVelocitySettingDialog(Context context, final SwListDialog.ItemListener itemListener) {
        List<String> items = new ArrayList<String>();
        int type = getRadioPlayVelocity();
        for (int i = 0; i < velocity.length; i++) {
            String value = velocity[i];
            if (type == i) {
                value = value + "(已选择)";
            }
            items.add(value);
        }

        SwListDialog exitDialog = new SwListDialog(context, items);
        exitDialog.setItemListener(new SwListDialog.ItemListener() {
            @Override
            public void click(int position, String value) {
                ToastUtils.show(velocity[position]);
                // Saving comes before the caller's listener runs, so the listener already reads
                // the new rate from getRadioPlayVelocityValue.
                saveRadioPlayVelocity(position);

                if (itemListener != null) {
                    itemListener.click(position, value);
                }
            }
        });

        exitDialog.show();
    }

    public static float getRadioPlayVelocityValue() {
        // Only indices 0 to 4 exist here; with nothing saved, the default index 2 yields 1f.
        return velocitys[getRadioPlayVelocity()];
    }

    public static int getRadioPlayVelocity() {
        return (int) SuperDataMan.getPref("radio_play_velocity", 2);
    }

    public static void saveRadioPlayVelocity(int type) {
        SuperDataMan.savePref("radio_play_velocity", type);
    }
}
