/*
 * Holds the data for one day of the list, filled by GsonUtils.fromJson in AttendKqListController
 * as an element of RsBaseListField.result. It has no logic beyond toString, which prints the
 * fields for logging.
 */
package com.priletec.redvoice.ui.attend.bean;

import com.priletec.redvoice.module.calendar.bean.CalendarBean;
import com.dorlevik.rssdk.bean.RsJsonTag;

public class AttendMainKqCensusItemBean implements RsJsonTag {
    public String day;
    public String timeNum;
    public String kq_status_total;
    public String kq_status;
    public String kq_status2;
    public String kq_status3;
    /**
     * kqType is the one field that toString does not print.
     */
    public String kqType;
    public String work_day;
    /**
     * sb_* and xb_* time fields come in triples: the first has no number, the next two end in 2
     * and 3.
     */
    public String sb_time;
    public String sb_dk_time2;
    public String sb_dk_time3;
    public String xb_time;
    public String xb_dk_time2;
    public String xb_dk_time3;
    /**
     * The address fields follow the same triple pattern as the time fields above.
     */
    public String sb_dk_address;
    public String sb_dk_address2;
    public String sb_dk_address3;
    public String xb_dk_address;
    public String xb_dk_address2;
    public String xb_dk_address3;
    /**
     * Two parallel status sets exist, camelCase here and snake_case below; they are separate
     * fields, so renaming one changes which JSON value fills it.
     */
    public String sbStatus1;
    public String sbStatus2;
    public String sbStatus3;
    public String xbStatus1;
    public String xbStatus2;
    public String xbStatus3;
    public String sb_status1;
    public String sb_status2;
    public String sb_status3;
    public String xb_status1;
    public String xb_status2;
    public String xb_status3;

    /**
     * date and calendarBean sit apart from the day's status and time fields.
     */
    public String date;
    /**
     * Printed through CalendarBean's own toString.
     */
    public CalendarBean calendarBean;

    @Override
    public String toString() {
        // String concatenation prints a null field as "null", so unset values still show up in the
        // output.
        return "AttendMainKqCensusItemBean{" +
                "day='" + day + '\'' +
                ", timeNum='" + timeNum + '\'' +
                ", kq_status_total='" + kq_status_total + '\'' +
                ", kq_status='" + kq_status + '\'' +
                ", kq_status2='" + kq_status2 + '\'' +
                ", kq_status3='" + kq_status3 + '\'' +
                ", work_day='" + work_day + '\'' +
                ", sb_time='" + sb_time + '\'' +
                ", sb_dk_time2='" + sb_dk_time2 + '\'' +
                ", sb_dk_time3='" + sb_dk_time3 + '\'' +
                ", xb_time='" + xb_time + '\'' +
                ", xb_dk_time2='" + xb_dk_time2 + '\'' +
                ", xb_dk_time3='" + xb_dk_time3 + '\'' +
                ", sb_dk_address='" + sb_dk_address + '\'' +
                ", sb_dk_address2='" + sb_dk_address2 + '\'' +
                ", sb_dk_address3='" + sb_dk_address3 + '\'' +
                ", xb_dk_address='" + xb_dk_address + '\'' +
                ", xb_dk_address2='" + xb_dk_address2 + '\'' +
                ", xb_dk_address3='" + xb_dk_address3 + '\'' +
                ", sbStatus1='" + sbStatus1 + '\'' +
                ", sbStatus2='" + sbStatus2 + '\'' +
                ", sbStatus3='" + sbStatus3 + '\'' +
                ", xbStatus1='" + xbStatus1 + '\'' +
                ", xbStatus2='" + xbStatus2 + '\'' +
                ", xbStatus3='" + xbStatus3 + '\'' +
                ", sb_status1='" + sb_status1 + '\'' +
                ", sb_status2='" + sb_status2 + '\'' +
                ", sb_status3='" + sb_status3 + '\'' +
                ", xb_status1='" + xb_status1 + '\'' +
                ", xb_status2='" + xb_status2 + '\'' +
                ", xb_status3='" + xb_status3 + '\'' +
                ", date='" + date + '\'' +
                ", calendarBean=" + calendarBean +
                '}';
    }
}
