/*
 * Turns millisecond and second timestamps into date strings and Chinese relative-time phrases such
 * as "大约3天前". Every method is static and keeps no state.
 */
package cn.jalmetia.mcity.utils;

import android.text.format.DateFormat;
import android.text.format.Time;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    public static Timestamp long2Timestamp(long current) {
        return new Timestamp(current);
    }

    /**
     * DateFormat formats the value in the device's default time zone.
     */
    public static String dateTimeFormat(long timestamp) {
        // milliseconds
        return (String) DateFormat.format("yyyy-MM-dd HH:mm:ss",timestamp);
    }

    public static String dateTimeFormat(Timestamp stamp) {
        return (String) DateFormat.format("yyyy-MM-dd HH:mm:ss", stamp.getTime());
    }

    public static String dateFormat(long timestamp) {
        // milliseconds
        return (String) DateFormat.format("yyyy-MM-dd", timestamp
                );
    }

    public static String dateFormat(Time timestamp) {
        // milliseconds
        return (String) DateFormat.format("yyyy-MM-dd", timestamp
                .toMillis(false));
    }

    public static String dateFormat(Timestamp stamp) {
        // milliseconds
        return (String) DateFormat.format("yyyy-MM-dd", stamp.getTime()
        );
    }

    /**
     * get time laps between current and timestamp
     *
     * @param current
     */
    public static String timeDistanceInWord(long current, long timestamp) {

        // Both arguments are in milliseconds, and the gap is in whole seconds. A timestamp later
        // than current gives a negative gap, which falls through to the last branch.
        long timeGap = (current - timestamp) / 1000;

        String timeStr = null;
        // Months are fixed 30-day blocks, and each bucket truncates. A gap of 90000 seconds is
        // over 86400, so it gives 90000/86400 = 1 day.
        if (timeGap > 30 * 24 * 3600) {
            timeStr = "大约" + timeGap / (30 * 24 * 3600)
                    + "月前";
        } else if (timeGap > 24 * 3600) {
            timeStr = "大约" + timeGap / (24 * 3600) + "天前";
        } else if (timeGap > 3600) {
            timeStr = "大约" + timeGap / 3600 + "小时前";
        } else if (timeGap > 60) {
            timeStr = "大约" + timeGap / 60 + "分钟前";
        } else {
            timeStr = "不到一分钟前";
        }

        return timeStr;
    }
    
    /**
     * format a timestamp given in seconds as month, day, hour and minute
     *
     * @param time seconds
     */
    public static String getStandardTime(long time) {
	// A new formatter is built on each call and uses the default locale and time zone.
	SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
	// Turns seconds into the milliseconds Date expects, so 1000 becomes 1000000.
	Date date = new Date(time * 1000);
	return sdf.format(date);
    }

}
