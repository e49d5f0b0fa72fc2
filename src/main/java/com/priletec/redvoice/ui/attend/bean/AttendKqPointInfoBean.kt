/*
 * Describes one allowed attendance location: a centre point given by latitude and longitude, an
 * integer effective range, and its address texts. AttendKqInitBean holds a list of these.
 */
package com.priletec.redvoice.ui.attend.bean

import com.dorlevik.rssdk.bean.RsJsonTag

class AttendKqPointInfoBean : RsJsonTag {
    /** 范围半径  */
    var effectiveRange: Int = 0

    /** 地址  */
    var kqAddress: String? = null

    /** 地标名称  */
    var kqAddressName: String? = null

    /** 纬度  */
    var latitude: Double = 0.0

    /** 经度  */
    var longitude: Double = 0.0

    override fun toString(): String {
        return "AttendKqPointInfoBean(effectiveRange=$effectiveRange, kqAddress=$kqAddress, kqAddressName=$kqAddressName, latitude=$latitude, longitude=$longitude)"
    }
}
