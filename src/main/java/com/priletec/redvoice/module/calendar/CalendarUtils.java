/*
 * Builds lists of CalendarBean day cells that cover whole weeks: either one week starting on
 * Sunday, or a month padded out to its week boundaries. Both go through weekStart, which clears
 * the time of day and steps back to the chosen first weekday. buildDays then walks a clone forward
 * one day at a time and fills each bean. Input Calendars are only cloned, never changed.
 */
package com.priletec.redvoice.module.calendar;

import com.priletec.redvoice.module.calendar.bean.CalendarBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * <pre>
 *     desc   : 日历数据：按整周生成日历项，每项的时间为当天 00:00:00.000
 * </pre>
 */
public class CalendarUtils {

    /**
     * 每周的第一天
     */
    public enum FirstDayInWeek {
        /**
         * The only choice. calendarDay holds the Calendar.DAY_OF_WEEK value that weekStart counts
         * back to.
         */
        SUNDAY(Calendar.SUNDAY);

        private final int calendarDay;

        FirstDayInWeek(int calendarDay) {
            this.calendarDay = calendarDay;
        }
    }

    /**
     * 获取 calendar 所在周的7天，周日开始
     */
    public static List<CalendarBean> getOneWeekDateInfo(Calendar calendar) {
        Calendar start = weekStart(calendar, FirstDayInWeek.SUNDAY);
        return buildDays(start, 7);
    }

    /**
     * 获取 calendar 所在月的日历项：从1号所在周的第一天到月末所在周的最后一天，共整周
     */
    public static List<CalendarBean> getOneMonthDateInfo(Calendar calendar, FirstDayInWeek firstDayInWeek) {
        Calendar firstDay = (Calendar) calendar.clone();
        firstDay.set(Calendar.DAY_OF_MONTH, 1);
        Calendar start = weekStart(firstDay, firstDayInWeek);

        Calendar lastDay = (Calendar) calendar.clone();
        // getActualMaximum gives the month's real length, for example 28 or 29 for February
        // depending on the year.
        lastDay.set(Calendar.DAY_OF_MONTH, lastDay.getActualMaximum(Calendar.DAY_OF_MONTH));
        Calendar end = weekStart(lastDay, firstDayInWeek);
        // end is exclusive: the day after the last week. Example: a 31-day month whose 1st is a
        // Wednesday starts 3 days before the 1st and ends after Saturday the 32nd, so count = 3 +
        // 31 + 1 = 35.
        end.add(Calendar.DAY_OF_MONTH, 7);

        // 按日计数，避免夏令时导致的毫秒差
        int count = 0;
        Calendar cursor = (Calendar) start.clone();
        // The result is always a multiple of 7, from 28 (a 28-day month starting on the first
        // weekday) to 42.
        while (cursor.before(end)) {
            count++;
            cursor.add(Calendar.DAY_OF_MONTH, 1);
        }
        return buildDays(start, count);
    }

    /**
     * 返回 calendar 所在周第一天的零点
     */
    private static Calendar weekStart(Calendar calendar, FirstDayInWeek firstDayInWeek) {
        Calendar start = toMidnight(calendar);
        // Adding 7 keeps the value non-negative before the %. For example, Tuesday (3) against
        // Sunday (1) gives an offset of 2, and Sunday gives 0.
        int offset = (start.get(Calendar.DAY_OF_WEEK) - firstDayInWeek.calendarDay + 7) % 7;
        start.add(Calendar.DAY_OF_MONTH, -offset);
        return start;
    }

    private static Calendar toMidnight(Calendar calendar) {
        Calendar result = (Calendar) calendar.clone();
        result.set(Calendar.HOUR_OF_DAY, 0);
        result.set(Calendar.MINUTE, 0);
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        return result;
    }

    private static List<CalendarBean> buildDays(Calendar start, int count) {
        // today is taken once per list, so every bean is compared with the same midnight.
        Calendar today = toMidnight(Calendar.getInstance());
        List<CalendarBean> list = new ArrayList<>(count);
        Calendar cursor = (Calendar) start.clone();
        for (int i = 0; i < count; i++) {
            CalendarBean bean = new CalendarBean();
            bean.yearInt = cursor.get(Calendar.YEAR);
            // Calendar.MONTH is 0-based, so adding 1 gives 1..12.
            bean.monthInt = cursor.get(Calendar.MONTH) + 1;
            bean.dayInt = cursor.get(Calendar.DAY_OF_MONTH);
            // Locale.US keeps ASCII digits whatever the device locale is.
            bean.monthStr = String.format(Locale.US, "%02d", bean.monthInt);
            bean.dayStr = String.format(Locale.US, "%02d", bean.dayInt);
            bean.dateInfoYMD = bean.yearInt + "-" + bean.monthStr + "-" + bean.dayStr;
            bean.isToday = cursor.getTimeInMillis() == today.getTimeInMillis();
            // Each bean gets its own clone because cursor keeps moving.
            bean.calendar = (Calendar) cursor.clone();
            list.add(bean);
            cursor.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }
}
