package com.dorlevik.rssdk.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and time string helpers (default locale and time zone).
 */
public class TimeUtils {
    public static final String DATE_FORMAT_YMD_HMS = "yyyy-MM-dd HH:mm:ss";

    protected TimeUtils() {
    }

    /**
     * The current time in the given pattern, e.g. "yyyy-MM-dd".
     */
    public static String getCurrentDate(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * Parses a time string with the given pattern into epoch milliseconds; 0 when it is empty or
     * does not parse.
     */
    public static long parseTimeStr2Tillis(String timeStr, String pattern) {
        if (TextUtils.isEmpty(timeStr)) {
            return 0;
        }
        try {
            Date date = new SimpleDateFormat(pattern).parse(timeStr);
            return null == date ? 0 : date.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * "HH:mm" of a "yyyy-MM-dd HH:mm:ss" string. Shorter strings, and null, come back unchanged.
     */
    public static String subHMString(String dateStr) {
        return (dateStr != null && dateStr.length() >= 16) ? dateStr.substring(11, 16) : dateStr;
    }

    /**
     * "yyyy-MM-dd" of a "yyyy-MM-dd HH:mm:ss" string. Shorter strings, and null, come back unchanged.
     */
    public static String subYMDString(String dateStr) {
        return (dateStr != null && dateStr.length() > 10) ? dateStr.substring(0, 10) : dateStr;
    }
}
