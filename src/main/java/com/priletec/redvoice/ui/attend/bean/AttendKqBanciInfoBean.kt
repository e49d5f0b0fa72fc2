/*
 * Holds one shift's schedule and punch record as mutable properties: the shift's start and end
 * times, up to three clock-in and clock-out pairs with their times, status texts and abnormal
 * flags, and status codes for up to three days. It implements RsJsonTag and adds no behaviour
 * except a toString that prints every property. AttendKqInitBean carries one instance of it in its
 * banciInfo property.
 */
package com.priletec.redvoice.ui.attend.bean

import com.dorlevik.rssdk.bean.RsJsonTag

/**
 * Nullable strings default to null and the counters and codes default to 0, so a new instance
 * reads as an empty shift. The IsAbnormal fields are text, not Boolean, so checks on them must
 * compare strings.
 */
class AttendKqBanciInfoBean : RsJsonTag {
    /** 班次名称  */
    var bcName: String? = null

    /** 上班时间，格式：HH:mm  */
    var beginTime: String? = null

    /** 下班时间，格式：HH:mm  */
    var endTime: String? = null

    /** 考勤次数类型  */
    var dkNumType: String? = null

    /**
     * Raw text kept next to dkNumType, with no declared format; null until assigned.
     */
    var dkOnenumType: String? = null

    /** 考勤所需次数  */
    var needDkNum: Int = 0

    /** 考勤完结次数  */
    var dkNum: Int = 0

    /** 首日上班打卡时间  */
    var p1SbTime: String? = null

    /** 首日下班打卡时间  */
    var p1XbTime: String? = null

    /** 第2日下班打卡时间  */
    var p2XbTime: String? = null

    /** 第2日上班打卡时间  */
    var p2SbTime: String? = null

    /** 第3日上班打卡时间  */
    var p3SbTime: String? = null

    /** 第3日下班打卡时间  */
    var p3XbTime: String? = null

    /** 第1次签到打卡时间  */
    var sbDkTime: String? = null

    /** 第1次签退打卡时间  */
    var xbDkTime: String? = null

    /** 第2次签到打卡时间  */
    var sbDkTime2: String? = null

    /** 第2次签退打卡时间  */
    var xbDkTime2: String? = null

    /** 第3次签到打卡时间  */
    var sbDkTime3: String? = null

    /** 第3次签退打卡时间  */
    var xbDkTime3: String? = null

    /** 第1次签到状态  */
    var sbTimeStatus: String? = null

    /** 第1次签到状态是否异常  */
    var sbTimeIsAbnormal: String? = null

    /** 第1次签退状态  */
    var xbTimeStatus: String? = null

    /** 第1次签退状态是否异常  */
    var xbTimeIsAbnormal: String? = null

    /** 第2次签到状态  */
    var sbTime2Status: String? = null

    /** 第2次签到状态是否异常  */
    var sbTime2IsAbnormal: String? = null

    /** 第2次签退状态  */
    var xbTime2Status: String? = null

    /** 第2次签退状态是否异常  */
    var xbTime2IsAbnormal: String? = null

    /** 第3次签到状态  */
    var sbTime3Status: String? = null

    /** 第3次签到状态是否异常  */
    var sbTime3IsAbnormal: String? = null

    /** 第3次签退状态  */
    var xbTime3Status: String? = null

    /** 第3次签退状态是否异常  */
    var xbTime3IsAbnormal: String? = null

    /** 首日上班考勤状态  */
    var p1sbdk: Int = 0

    /** 首日下班考勤状态  */
    var p1xbdk: Int = 0

    /** 第2日上班考勤状态  */
    var p2sbdk: Int = 0

    /** 第2日下班考勤状态  */
    var p2xbdk: Int = 0

    /** 第3日上班考勤状态  */
    var p3sbdk: Int = 0

    /** 第3日下班考勤状态  */
    var p3xbdk: Int = 0

    /**
     * Prints every property in declaration order. Unset strings appear as null and unset codes as
     * 0, so a 0 here may mean either a field that was never set or a real status of 0.
     */
    override fun toString(): String {
        return "AttendKqBanciInfoBean(bcName=$bcName, beginTime=$beginTime, endTime=$endTime, dkNumType=$dkNumType, dkOnenumType=$dkOnenumType, needDkNum=$needDkNum, dkNum=$dkNum, p1SbTime=$p1SbTime, p1XbTime=$p1XbTime, p2XbTime=$p2XbTime, p2SbTime=$p2SbTime, p3SbTime=$p3SbTime, p3XbTime=$p3XbTime, sbDkTime=$sbDkTime, xbDkTime=$xbDkTime, sbDkTime2=$sbDkTime2, xbDkTime2=$xbDkTime2, sbDkTime3=$sbDkTime3, xbDkTime3=$xbDkTime3, sbTimeStatus=$sbTimeStatus, sbTimeIsAbnormal=$sbTimeIsAbnormal, xbTimeStatus=$xbTimeStatus, xbTimeIsAbnormal=$xbTimeIsAbnormal, sbTime2Status=$sbTime2Status, sbTime2IsAbnormal=$sbTime2IsAbnormal, xbTime2Status=$xbTime2Status, xbTime2IsAbnormal=$xbTime2IsAbnormal, sbTime3Status=$sbTime3Status, sbTime3IsAbnormal=$sbTime3IsAbnormal, xbTime3Status=$xbTime3Status, xbTime3IsAbnormal=$xbTime3IsAbnormal, p1sbdk=$p1sbdk, p1xbdk=$p1xbdk, p2sbdk=$p2sbdk, p2xbdk=$p2xbdk, p3sbdk=$p3sbdk, p3xbdk=$p3xbdk)"
    }
}
