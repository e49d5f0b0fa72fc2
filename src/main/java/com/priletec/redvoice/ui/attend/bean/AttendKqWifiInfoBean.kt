/*
 * Nullable BSSID and name of one attendance Wi-Fi network; toString prints both for logging.
 */
package com.priletec.redvoice.ui.attend.bean

import com.dorlevik.rssdk.bean.RsJsonTag

/**
 * 考勤WiFi信息：BSSID与名称
 */
class AttendKqWifiInfoBean : RsJsonTag {
    /** WiFi的MAC地址(BSSID)  */
    var mac: String? = null

    /** WiFi名称  */
    var ssid: String? = null

    override fun toString(): String {
        return "AttendKqWifiInfoBean(mac=$mac, ssid=$ssid)"
    }
}
