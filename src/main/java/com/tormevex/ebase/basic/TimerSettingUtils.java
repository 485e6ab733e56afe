/*
 * Shows a list dialog of close-timer options, marks the entry whose index equals the saved option,
 * and stores the picked index with its duration. time and times are parallel arrays indexed by
 * dialog position, so they must stay the same length and order.
 */
package com.tormevex.ebase.basic;

import android.content.Context;

import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.SwListDialog;

import java.util.ArrayList;
import java.util.List;

public class TimerSettingUtils {


    static String[] time = {"不设置定时关闭", "5分钟后关闭", "15分钟后关闭", "30分钟后关闭", "1个小时后关闭", "2个小时后关闭"};

    /**
     * Entry 0 is negative, so the saved point lands 100 seconds in the past, beyond the ten-second
     * due window. The "no timer" choice therefore never closes the app and shows no remaining
     * time.
     */
    static int[] times = {-100000, 5 * 60 * 1000, 15 * 60 * 1000, 30 * 60 * 1000, 60 * 60 * 1000, 2 * 60 * 60 * 1000};


    public static void showTimerSettingDialog(Context context) {
        List<String> items = new ArrayList<String>();
        int type = SystemSettingDataMan.getDataMan().getTimerSettingTime();
        for (int i = 0; i < time.length; i++) {
            String value = time[i];
            if (type == i)
                value = value + "(已选择)";
            items.add(value);
        }
        SwListDialog exitDialog = new SwListDialog(context, items);
        exitDialog.setItemListener(new SwListDialog.ItemListener() {
            @Override
            public void click(int position, String title) {
                ToastUtils.show(time[position]);
                SystemSettingDataMan.getDataMan().saveTimerTime(position, times[position]);
            }
        });
        exitDialog.show();
    }

}
