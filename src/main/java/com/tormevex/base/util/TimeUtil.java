package com.tormevex.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and duration formatting in the device time zone. Dates are "yyyy-MM-dd", durations
 * "mm:ss" (with a leading hour field once an hour is reached).
 */
public class TimeUtil {

    /** Calendar day of the given milliseconds as "yyyy-MM-dd". */
    public static String getDate(long time) {
        return format("yyyy-MM-dd", time);
    }

    /** Milliseconds of local midnight for a "yyyy-MM-dd" date; 0 when it cannot be parsed. */
    public static long getDate(String date) {
        try {
            // Parsed in the device time zone. Parsing is lenient, so an out-of-range day rolls
            // over into the next month.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** Month and day as "MM-dd". */
    public static String getDateMD(long time) {
        return format("MM-dd", time);
    }

    /** Date and time as "yyyy-MM-dd HH:mm". */
    public static String getDateStr(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /** True when both fall on the same calendar day. */
    public static boolean isTheDay(Date date, Date day) {
        Calendar a = Calendar.getInstance();
        a.setTime(date);
        Calendar b = Calendar.getInstance();
        b.setTime(day);
        // Year and day of year together identify one calendar day in the device time zone.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isTheDay(long time, Date day) {
        return isTheDay(new Date(time), day);
    }

    /**
     * Seconds in a "HH:mm:ss", "mm:ss" or "ss" time; a fractional part ("01:02.50" or "01:02,500")
     * is dropped. Unparseable text gives 0.
     */
    public static int getHourSeconds(String time) {
        if (time == null) {
            return 0;
        }
        int seconds = 0;
        try {
            for (String part : time.trim().split(":")) {
                // The fraction is cut at a dot or comma: "01:02.50" gives 62.
                String whole = part.trim().split("[.,]")[0];
                // Each field shifts the earlier total up by 60: "1:02:03" gives (1*60+2)*60+3 =
                // 3723. An empty field counts as 0.
                seconds = seconds * 60 + (whole.isEmpty() ? 0 : Integer.parseInt(whole));
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds;
    }

    /** Playing length given in seconds, e.g. 125 gives "02:05". */
    public static String getTimestr(long seconds) {
        return duration(seconds);
    }

    /** Video length given in milliseconds, e.g. 125000 gives "02:05". */
    public static String getVideoTimestr(long millis) {
        return duration(millis / 1000);
    }

    /** Time span given in milliseconds, e.g. 65000 gives "01:05" and 3725000 "01:02:05". */
    public static String getLeftTime(int millis) {
        // An int holds at most about 24.8 days of milliseconds.
        return duration(millis / 1000);
    }

    private static String duration(long seconds) {
        // Negative spans show as "00:00".
        if (seconds < 0) {
            seconds = 0;
        }
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        // The hour field appears only from 3600 seconds on.
        if (h > 0) {
            return String.format(Locale.ENGLISH, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", m, s);
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(time));
    }
}
