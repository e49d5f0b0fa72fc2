/*
 * Holds one calendar cell's date. It keeps day, month and year both as numbers and as text, plus a
 * year-month-day string, the holiday, overtime and today flags, and the backing Calendar. toString
 * prints every field.
 */
package com.priletec.redvoice.module.calendar.bean;

import java.util.Calendar;

/**
 * <pre>
 *     desc   : 日历项信息
 * </pre>
 */
public class CalendarBean {

    public int dayInt;
    public int monthInt;
    public int yearInt;
    public String dayStr;
    public String monthStr;
    public String dateInfoYMD;
    public boolean isHoliday;
    public boolean isOvertime;
    public boolean isToday;
    public Calendar calendar;

    @Override
    public String toString() {
        // The Calendar is printed with its own toString, so this output can run long.
        return "CalendarBean{" +
                "dayInt=" + dayInt +
                ", monthInt=" + monthInt +
                ", yearInt=" + yearInt +
                ", dayStr='" + dayStr + '\'' +
                ", monthStr='" + monthStr + '\'' +
                ", dateInfoYMD='" + dateInfoYMD + '\'' +
                ", isHoliday=" + isHoliday +
                ", isOvertime=" + isOvertime +
                ", isToday=" + isToday +
                ", calendar=" + calendar +
                '}';
    }
}
