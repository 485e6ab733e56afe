/*
 * Stores a scheduled close time as an absolute timestamp in preferences, along with the index of
 * the chosen timer option. saveTimerTime writes both values, and isShouldClose and
 * getSettingCloseTime compare the saved point with the current clock. Callers must poll these
 * methods, because nothing here fires when the time arrives.
 */
package com.tormevex.ebase.basic;

import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.TimeUtil;

public class SystemSettingDataMan extends SuperDataMan {
    private static SystemSettingDataMan dataMan;

    private SystemSettingDataMan() {
    }

    public static synchronized SystemSettingDataMan getDataMan() {
        if (dataMan == null) {
            dataMan = new SystemSettingDataMan();
        }
        return dataMan;
    }

    /**
     * 设置定时关闭时间
     */
    public void settingCloseTime(long dura){
        savePref("timer_setting_time_point", System.currentTimeMillis() + dura);
    }

    public boolean isShouldClose(){
        // The default lies ahead of now, so when nothing is saved dura is positive and the method
        // returns false.
        long time = getPref("timer_setting_time_point", System.currentTimeMillis() + 1471228928L);
        long dura = time - System.currentTimeMillis();
        // The deadline counts as due for ten seconds after it passes; once that window is over,
        // the timer is treated as stale and never reports due again.
        if (dura <= 0 && dura >= -10000)
            return true;
        return false;
    }

    /**
     * 关闭程序
     */
    public void closeApp(){
        // Moves the point into the past, well beyond the ten-second window, so isShouldClose turns
        // false, and resets the option index to 0.
        savePref("timer_setting_time_point", System.currentTimeMillis() + -1184567296L);
        savePref("timer_setting_time", 0);
    }


    public String getSettingCloseTime() {
        long time = getPref("timer_setting_time_point", System.currentTimeMillis() + -1233789952L);
        long dura = time - System.currentTimeMillis();
        // Only a deadline within the next day (86400000 ms) is shown, which also keeps the int
        // cast of dura in range; past or farther deadlines give null.
        if (dura <= 86400000 && dura >= 0) {
            String lastTime = TimeUtil.getLeftTime((int) dura);
            return lastTime + "后关闭";
        }
        return null;
    }


    public int getTimerSettingTime() {
        return getPref("timer_setting_time", 0);
    }

    public void saveTimerTime(int type, long dura) {
        savePref("timer_setting_time", type);
        settingCloseTime(dura);
    }
}
