/*
 * Checks whether the connected Wi-Fi's MAC or SSID matches any configured attendance hotspot and
 * updates the Wi-Fi reminder view. It then starts the coordinate check through the fragment,
 * passing on the resulting out-of-range flag and the downstream callable. The two tasks therefore
 * run in order: this one first, then the location check, then the callable.
 */
package com.priletec.redvoice.ui.attend.fragment

import android.graphics.drawable.Drawable
import com.priletec.redvoice.R
import com.priletec.redvoice.module.i18n.I18nUtils
import com.priletec.redvoice.ui.attend.bean.AttendKqPointInfoBean
import com.priletec.redvoice.ui.attend.bean.AttendKqWifiInfoBean
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.module.asynctask.AsyncTaskCallableImp

/**
 * 考勤打卡之判断是否连接到指定WIFI热点;
 */
class CheckKqWifiRangeTask(
    private val fragment: AttendMainDkFragment,
    private val wifiMac: String,
    private val wifiSSID: String,
    private var isWifiOutRange: Boolean,
    private var messageStr: String,
    private var drawableId: Int,
    private var textColorId: Int,
    private val callable: AsyncTaskCallableImp<AttendKqPointInfoBean>?
) : AsyncTaskCallableImp<Boolean>() {

    /**
     * A match on either the MAC or the SSID is enough, and the loop stops at the first one. An
     * empty list returns false. A null mAttendKqInitBean or wifiInfoList throws.
     */
    override fun doInBackground(vararg params: Any?): Boolean {
        val wifiList: ArrayList<AttendKqWifiInfoBean>? = fragment.mAttendKqInitBean!!.wifiInfoList
        for (wifiInfo in wifiList!!) {
            if (wifiMac == wifiInfo.mac || wifiSSID == wifiInfo.ssid) {
                RsLog.d("已连接指定WIFI：$wifiInfo")
                return true
            }
        }
        return false
    }

    /**
     * The parameters carry defaults set by the caller. On no match they are left unchanged, so
     * the caller's fallback message, icon and color are shown.
     */
    override fun onPostExecute(result: Boolean) {
        if (null != fragment.activity && !fragment.activity!!.isFinishing
        ) {
            if (result) {
                isWifiOutRange = false
                messageStr = I18nUtils.getMsgString(
                    R.string.work_attend_main_dk_connected_wifi,
                    "dynamic_msg_connected_wifi", wifiSSID
                )
                drawableId = R.mipmap.attend_dk_main_kq_wifi_range_icon
                textColorId = R.color.default_gray_dark
            }
            val drawable: Drawable = fragment.resources.getDrawable(drawableId)
            fragment.mViewKqWifiRangeRemindTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            fragment.mViewKqWifiRangeRemindTv.setTextColor(fragment.resources.getColor(textColorId))
            fragment.mViewKqWifiRangeRemindTv.text = messageStr
            // Runs only when the activity is still alive. It passes false after a match, or the
            // caller's flag when nothing matched.
            fragment.checkKqLocationRange(callable, isWifiOutRange)
        }
    }
}
