/*
 * One punch's time and address as nullable strings; toString prints both for logging.
 */
package com.priletec.redvoice.ui.attend.bean

import com.dorlevik.rssdk.bean.RsJsonTag

/**
 * 某日的一条打卡记录
 */
class AttendKqRecordItemBean : RsJsonTag {
    /** 打卡时间  */
    var kqTime: String? = null

    /** 打卡地址  */
    var address: String? = null

    override fun toString(): String {
        return "AttendKqRecordItemBean(kqTime=$kqTime, address=$address)"
    }
}
