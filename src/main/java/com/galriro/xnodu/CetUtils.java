/*
 * Counts whole days from now to the next date in a fixed list, rounding up. Once every listed date
 * has passed, it falls back to a 183-day cycle. The Cet4 and Cet6 methods both return this same
 * value.
 */
package com.galriro.xnodu;

import com.tormevex.base.util.TimeUtil;

public class CetUtils {
    public static int getDayIntervalToCet4(){
        return getDayInterval();
    }

    public static int getDayIntervalToCet6(){
        return getDayInterval();
    }

    public static int getDayInterval(){
        String[] dates = {
                "2017-06-17",
                "2017-12-16",
                "2018-06-17",
                "2018-12-16",
                "2019-06-17",
                "2019-12-16"
        };

        for(String date : dates){
            double time = TimeUtil.getDate(date);
            long now = System.currentTimeMillis();
            if(time >= now){
                // ceil rounds partial days up: a date 1.2 days ahead gives 2, and a date equal to
                // now gives 0.
                return (int) Math.ceil((time - now) / (24 * 3600 * 1000D));
            }
        }

        return getDefault();
    }


    public static int getDefault(){
        String date = "2017-06-17";
        long time = TimeUtil.getDate(date);
        long now = System.currentTimeMillis();

        // Integer division truncates toward zero. For example, day -200 gives -200 % 183 = -17,
        // then (-17 + 183) % 183 = 166.
        int day = (int)((time - now) / (24 * 3600 * 1000));

        // wrap into a 183-day cycle, kept non-negative for past dates
        int res = (day % 183 + 183) % 183;

        return res;

    }
}
