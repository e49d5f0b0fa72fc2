/*
 * Formats epoch-millisecond timestamps with a pattern and builds zero-padded clock strings.
 */
package com.priletec.rsbaselib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils extends com.dorlevik.rssdk.utils.TimeUtils {

    public static String timestampToDateStr(long timestamp, String dateFormat) {
        try {
            // Uses the default locale and time zone; an invalid pattern throws, is caught, and
            // yields an empty string.
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
            String date = formatter.format(new Date(timestamp));
            return date;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 将时分秒拼装为时分秒形式字符串
     *
     * @param hour   int 小时
     * @param minute int 分钟
     * @param second int 秒钟（ 若不需要秒钟显示可传值 -1 ）
     * @return 时间形式字符串
     */
    public static String appendHMSStr(int hour, int minute, int second) {
        // Passing -1 as second leaves the seconds out: (9, 5, -1) gives "09:05", and (13, 5, 7)
        // gives "13:05:07".
        StringBuilder sb = new StringBuilder();
        sb.append(TimeUtils.fillZero(hour)).append(":");
        sb.append(fillZero(minute));
        // 第三个参数传否不可见秒
        if (-1 != second) {
            sb.append(":");
            sb.append(fillZero(second));
        }
        return sb.toString();
    }

    /**
     * 将一位数字0填充成两位字符串
     * 当参数为2时，返回 02
     *
     * @return 两位字符串
     */
    public static String fillZero(int literal) {
        // Only values below 10 get a leading zero; 12 stays "12".
        return (literal < 10) ? ("0" + literal) : String.valueOf(literal);
    }
}
