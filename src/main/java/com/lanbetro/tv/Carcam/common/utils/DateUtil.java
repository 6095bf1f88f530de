/*
 * Formats times and durations for display and for file names. Time texts go through parseTime,
 * which trims and parses them and then scales them with toMillis; format then applies a pattern in
 * the default locale. A time text that is not a number comes back unchanged. Durations are parsed
 * separately as milliseconds and rounded down to whole seconds.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns times (milliseconds or seconds since 1970, as text) and durations (milliseconds, as text)
 * into the texts shown by the screens and used in file names.
 */
public class DateUtil {

    /** Times below this are taken as seconds since 1970 (servers send seconds, the phone millis). */
    private static final long SECONDS_LIMIT = 100000000000L;

    private static long toMillis(long time) {
        // For example, 86400 becomes 86400000, while 1700000000000 is used as it is.
        return time < SECONDS_LIMIT ? time * 1000L : time;
    }

    private static long parseTime(String time) {
        return toMillis(Long.parseLong(time.trim()));
    }

    private static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** "yyyy-MM-dd HH:mm" of a time; the text itself when it is not a number. */
    public static String getTimeByLong(String time) {
        return getTimeByLong(time, "yyyy-MM-dd HH:mm");
    }

    /** A time in the given pattern; the text itself when it is not a number. */
    public static String getTimeByLong(String time, String pattern) {
        try {
            // Catching Exception also covers null or blank text, which is returned as given.
            return format(parseTime(time), pattern);
        } catch (Exception e) {
            return time;
        }
    }

    /** "MM-dd HH:mm" of a time; the text itself when it is not a number. */
    public static String getTimeByHHMMx(String time) {
        return getTimeByLong(time, "MM-dd HH:mm");
    }

    /** Time of day ("HH:mm") of a setting stored as a time. */
    public static String gettime(Context context, long time) {
        // Scaled by toMillis like the other times, so both seconds and milliseconds work; only the
        // time of day is kept.
        return format(toMillis(time), "HH:mm");
    }

    /** Name part for a picture taken now: "yyyyMMddHHmmss". */
    public static String getPhotoTime(String time) {
        try {
            // Unlike the methods above, the number is taken as milliseconds with no scaling. Text
            // that fails to parse gives the current time instead of an error.
            return format(Long.parseLong(time.trim()), "yyyyMMddHHmmss");
        } catch (Exception e) {
            return format(System.currentTimeMillis(), "yyyyMMddHHmmss");
        }
    }

    /** A duration in milliseconds as "mm:ss" (minutes run on past 59); "00:00" when not a number. */
    public static String getTimemmss(String millis) {
        long seconds = parseDuration(millis);
        // For example, 125000 ms is 125 s and shows as "02:05"; 3725000 ms shows as "62:05"
        // because minutes have no cap.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A duration in milliseconds as "HH:mm:ss"; "00:00:00" when not a number. */
    public static String getTimeHHmmss(String millis) {
        long seconds = parseDuration(millis);
        // 3725000 ms is 3725 s, that is 1 h 2 min 5 s, shown as "01:02:05".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static long parseDuration(String millis) {
        try {
            long ms = Long.parseLong(millis.trim());
            // Negative durations show as zero, and integer division drops partial seconds, so 1999
            // ms counts as 1 s.
            return ms < 0 ? 0 : ms / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    /** "yyyyMMdd..." to "yyyy-MM-dd"; the text itself when it does not start with a date. */
    public static String toyyyyMMdd(String date) {
        try {
            // Only the first eight characters are read; shorter or null text throws inside the try
            // and is returned unchanged. This parser is lenient, so out-of-range values roll over
            // rather than fail.
            Date d = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(date.substring(0, 8));
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d);
        } catch (Exception e) {
            return date;
        }
    }

    /** "yyyyMMddHHmmss" (a camera file name) to "yyyy-MM-dd HH:mm:ss"; the text itself otherwise. */
    public static String toNewDateEx(String date) {
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            // Strict parsing rejects out-of-range fields such as month 13, and that text then
            // comes back unchanged.
            in.setLenient(false);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(in.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
