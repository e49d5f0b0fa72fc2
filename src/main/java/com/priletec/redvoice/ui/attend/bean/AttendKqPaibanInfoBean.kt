/*
 * Describes one selectable shift in AttendKqInitBean's banciList, with its id, names, code, HH:mm
 * start and end times and a selection flag.
 */
package com.priletec.redvoice.ui.attend.bean

import com.dorlevik.rssdk.bean.RsJsonTag

class AttendKqPaibanInfoBean : RsJsonTag {
    var bcId: String? = null

    /** 排班名称  */
    var bcName: String? = null

    /** 排班名称 别名  */
    var bcShortName: String? = null
    var bcCode: String? = null

    /** 上班时间，格式：HH:mm  */
    var beginTime: String? = null

    /** 下班时间，格式：HH:mm  */
    var endTime: String? = null

    /** 是否选中  */
    var isSelected: Boolean = false

    /**
     * Prints all seven properties.
     */
    override fun toString(): String {
        return "AttendKqPaibanInfoBean(bcId=$bcId, bcName=$bcName, bcShortName=$bcShortName, bcCode=$bcCode, beginTime=$beginTime, endTime=$endTime, isSelected=$isSelected)"
    }
}
