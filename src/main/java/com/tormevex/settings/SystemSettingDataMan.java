/*
 * Keeps a sleep timer in preferences. saveTimerTime stores the chosen unit and an absolute
 * deadline of now plus closeTime milliseconds. isShouldClose is true only in the ten seconds after
 * that deadline, getSettingCloseTime formats the remaining time when it is under a day, and
 * closeApp moves the deadline and resets the unit to 0.
 */
package com.tormevex.settings;

import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.TimeUtil;

public class SystemSettingDataMan extends SuperDataMan {
    private static SystemSettingDataMan dataMan;

    private SystemSettingDataMan(){

    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized SystemSettingDataMan getDataMan(){
        if(dataMan == null){
            dataMan = new SystemSettingDataMan();
        }
        return dataMan;
    }

    public void settingCloseTime(long closeTime){
        savePref("timer_setting_time_point", System.currentTimeMillis() + closeTime);
    }

    public boolean isShouldClose(){
        long closeTime = getPref("timer_setting_time_point", System.currentTimeMillis() + 1471228928L);
        // Example: a deadline 5000 ms in the past gives left of -5000, inside the window, so the
        // result is true; at 20000 ms past it is false, so a deadline missed by more than ten
        // seconds never triggers.
        long left = (closeTime - System.currentTimeMillis());

        // only close within 10 seconds after the scheduled time point
        if(left <= 0 && left >= -10000L){
            return true;
        }
        return false;
    }

    public void closeApp(){
        savePref("timer_setting_time_point", System.currentTimeMillis() + -1184567296L);
        savePref("timer_setting_time", 0);
    }

    public String getSettingCloseTime(){
        long closeTime = getPref("timer_setting_time_point", System.currentTimeMillis() + -1233789952L);
        long left = (closeTime - System.currentTimeMillis());

        String tip = null;
        // Limiting left to 0 through 86400000 keeps it inside int range for the cast below;
        // outside that range the method returns null.
        if(left <= 86400000L && left >= 0) {
            String time = TimeUtil.getLeftTime((int)left);

            tip = time + "后关闭";
        }

        return tip;
    }

    public int getTimerSettingTime(){
        return getPref("timer_setting_time", 0);
    }

    public void saveTimerTime(int timeUnit, long closeTime){
        savePref("timer_setting_time", timeUnit);
        settingCloseTime(closeTime);
    }

}
