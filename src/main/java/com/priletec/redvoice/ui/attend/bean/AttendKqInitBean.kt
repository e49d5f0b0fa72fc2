/*
 * Carries attendance setup data: feature switches stored as code strings, the allowed locations,
 * the WiFi entries and the shift list, plus an extra block with the server time, the chosen shift,
 * team and shift ids, and a local init timestamp. The chosen shift's details sit in banciInfo as
 * an AttendKqBanciInfoBean, while the choices sit in banciList.
 */
package com.priletec.redvoice.ui.attend.bean

import com.dorlevik.rssdk.bean.RsJsonTag

import java.util.ArrayList

/**
 * Every switch except ifOpenAfterPaiban is a nullable String holding codes such as "1" or "2", so
 * checks must compare text. The lists start as null, not empty.
 */
class AttendKqInitBean : RsJsonTag {
    /** access_token  */
    var accessToken: String? = null

    /** 极简模式，1-是，2-否  */
    var minimalism: String? = null

    /** 极简模式的根目录  */
    var minimalismHost: String? = null

    /** 是否需要进驻人脸识别（1: 是, 2: 否）  */
    var isFacePhoto: String? = null

    /** 1-不需要验证WiFi打卡，2-需要验证WiFi打卡  */
    var isCheckAddrAndWifi: String? = null

    /** 0-关闭，1-开启 办公地点外打卡  */
    var isOpenOutsideDaka: String? = null

    /** 是否启用自动打卡  */
    var ddOutposiDakaAuto: String? = null

    /** 是否是外勤打卡  */
    var isOpenOutDaka: String? = null

    /** 打卡人id  */
    var upUserId: String? = null

    var kqClockPageUpLeader: String? = null

    var kqClockPageUpLeaderSend: String? = null

    /** 考勤地点列表  */
    var geoLocationList: ArrayList<AttendKqPointInfoBean>? = null

    /** WiFi列表  */
    var wifiInfoList: ArrayList<AttendKqWifiInfoBean>? = null

    /** 排班信息集合  */
    var banciList: ArrayList<AttendKqPaibanInfoBean>? = null

    /**----------------------额外出入参数-----------------------*/

    /** 服务器下发的时间  */
    var serverTime: String? = null

    /** 班次信息  */
    var banciInfo: AttendKqBanciInfoBean? = null

    /**
     * The only Boolean switch in this class; false until set.
     */
    var ifOpenAfterPaiban: Boolean = false

    /** 团队id  */
    var teamId: String? = null

    /** 排班id  */
    var banciId: String? = null

    /** 初始化完成时，当前时间  */
    var initTimestamp: Long = 0

    /**
     * Includes banciInfo through its own toString and the lists through ArrayList's toString,
     * which prints each element.
     */
    override fun toString(): String {
        return "AttendKqInitBean(accessToken=$accessToken, minimalism=$minimalism, minimalismHost=$minimalismHost, isFacePhoto=$isFacePhoto, isCheckAddrAndWifi=$isCheckAddrAndWifi, isOpenOutsideDaka=$isOpenOutsideDaka, ddOutposiDakaAuto=$ddOutposiDakaAuto, isOpenOutDaka=$isOpenOutDaka, upUserId=$upUserId, kqClockPageUpLeader=$kqClockPageUpLeader, kqClockPageUpLeaderSend=$kqClockPageUpLeaderSend, geoLocationList=$geoLocationList, serverTime=$serverTime, banciInfo=$banciInfo, ifOpenAfterPaiban=$ifOpenAfterPaiban, teamId=$teamId, banciId=$banciId, banciList=$banciList, wifiInfoList=$wifiInfoList, initTimestamp=$initTimestamp)"
    }
}
