package com.priletec.redvoice.utils;

/**
 * <p> 时间 工具类 <p/>
 */
public class TimeUtils extends com.priletec.rsbaselib.utils.TimeUtils {

    /**
     * 格式化录音时长
     * <p>
     * 具体返回规则：
     * 1、返回时长 >= 1小时, 那么时间显示格式为 HH:mm:ss
     * 2、返回时长 < 1小时, 那么时间显示格式为 mm:ss
     */
    public static final String getRecordDurationStr(int allSeconds) {
        // Example: 3725 seconds gives h=1, m=2, s=5, so there are three fields. 125 seconds gives
        // h=0, m=2, s=5, so only two fields.
        int s = allSeconds % 60;
        int allM = allSeconds / 60;
        int m = allM % 60;
        int h = allM / 60;
        return h > 0
                ? fillZero(h) + ":" + fillZero(m) + ":" + fillZero(s)
                : fillZero(m) + ":" + fillZero(s);
    }

    /**
     * 获取 yyyy-MM-dd HH:mm:ss 格式的 HH:mm:ss
     */
    public static String subHMSString(String dateStr) {
        // Drops the first 11 characters (the date and the space). Strings of 16 characters or
        // fewer, and null, are returned as they are.
        return (dateStr != null && dateStr.length() > 16) ? dateStr.substring(11) : dateStr;
    }
}
