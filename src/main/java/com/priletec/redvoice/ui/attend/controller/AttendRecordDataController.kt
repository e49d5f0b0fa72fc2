/*
 * Keeps a disk-backed queue of attendance records and uploads it to the server. Saving a record
 * builds a device and network description, appends it to the JSON array stored by AttendUtils, and
 * then calls submitRecordData. Submitting reads the whole array, clears the stored copy and sends
 * it. On failure, the sent records are written back ahead of any saved in the meantime. The queue
 * lives only on disk, so the shared singleton holds no state of its own.
 */
package com.priletec.redvoice.ui.attend.controller

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils

import com.priletec.redvoice.R
import com.priletec.redvoice.http.MHttpClient
import com.priletec.redvoice.ui.attend.utils.AttendUtils
import com.priletec.rsbaselib.http.IHttpRespListener
import com.priletec.rsbaselib.http.MHttpBaseListenerImpl
import com.priletec.rsbaselib.utils.AppContext
import com.priletec.rsbaselib.utils.PublicUtils
import com.priletec.rsbaselib.utils.TimeUtils
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.HttpRequest
import com.dorlevik.http.impl.RSHttpClient
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.utils.JsonUtils

import org.json.JSONArray
import org.json.JSONObject

/**
 * 考勤，出入记录Controller
 *
 */
class AttendRecordDataController private constructor() {

    companion object {

        private val instance = AttendRecordDataController()

        fun getInstance(): AttendRecordDataController = instance
    }

    /**
     * 提交Test数据
     */
    fun submitRecordData() {
        val checkInOutRecordJson = getCheckInOutRecordFromDisk()
        // An empty stored string means no queued records, so no request is made.
        if (TextUtils.isEmpty(checkInOutRecordJson)) {// 无考勤记录，不用同步；
            return
        }
        // Clearing before sending lets records saved while the request is in flight start a new
        // list instead of being sent twice.
        cleanCheckInOutRecordData()// 先清除原有数据

        val appContext = AppContext.getInstance()
        val context = appContext.applicationContext
        val builder = HttpRequest.Builder("/DorlevikPlatform/MobileInterface/ios.mb?method=addTestRecord")

        // This parsed array is captured by the error listener below and is the only copy of the
        // sent records once the disk is cleared.
        val checkInOutRecordJsonArray = JSONArray(checkInOutRecordJson)
        val params = JSONObject()
        JsonUtils.optPut(params, "record", checkInOutRecordJsonArray)
        builder.setJsonParams(params.toString())

        MHttpClient.handleParams(context, builder)

        val httpClient = RSHttpClient.getInstance(context)
        val req = builder.build()
        val httpListener = object : IHttpRespListener {
            // On success the cleared disk stays empty, apart from newer records.
            override fun onSuccess(result: String) {
                // 无需处理
            }

            override fun onError(error: RsHttpError) {
                RsLog.d("submit record is error. " + error)
                // 因失败而再写进去
                val checkInOutRecord = getCheckInOutRecordFromDisk()
                if (!TextUtils.isEmpty(checkInOutRecord)) {
                    // Records saved while the request was in flight are appended one by one.
                    val newerRecords = JSONArray(checkInOutRecord)
                    for (i in 0 until newerRecords.length()) {
                        checkInOutRecordJsonArray.put(newerRecords.opt(i))
                    }
                }
                // Example: sending [A, B] fails while the disk holds [C]. The merged [A, B, C] is
                // written back, keeping the oldest records first.
                saveCheckInOutRecord2Disk(checkInOutRecordJsonArray)
            }
        }
        httpClient.request(req, MHttpBaseListenerImpl(context, httpListener))
    }

    /**
     * 获取考勤数据
     */
    val recordData: JSONObject
        get() {
            // Built fresh on every read, so the time stamp and network details reflect the moment
            // of access.
            val appContext = AppContext.getInstance()
            val context = appContext.applicationContext

            val strBuffer = StringBuilder()
            strBuffer.append("设备型号:" + Build.BRAND + "-" + Build.MODEL)
            strBuffer.append(", 系统版本:安卓" + Build.VERSION.RELEASE)
            strBuffer.append(", 应用版本:" + PublicUtils.getVersionName(context))

            // 网络环境
            val netWorkType = PublicUtils.getNetWorkType(context)
            var wifiSSID = ""
            // Network type codes 0 to 3 map to a label, and any other code shows the no-network
            // text.
            when (netWorkType) {
                0 -> wifiSSID = "WIFI"
                1 -> wifiSSID = "2G"
                2 -> wifiSSID = "3G"
                3 -> wifiSSID = "4G"
                else -> wifiSSID = context.getString(R.string.work_attend_record_no_network_permission_txt)
            }
            strBuffer.append(", 网络环境:" + wifiSSID)

            // Wi-Fi相关
            try {
                // Any exception is swallowed, so a missing Wi-Fi service or permission only leaves
                // the Wi-Fi fields out.
                val wifiManager = (context.applicationContext.getSystemService(Context.WIFI_SERVICE)) as WifiManager
                val wifiInfo = wifiManager.getConnectionInfo()
                val bssid = wifiInfo.getBSSID()
                if (!bssid.isNullOrEmpty()) {
                    // getSSID returns the name wrapped in double quotes, which are stripped here.
                    wifiSSID = wifiInfo.getSSID().replace("\"", "")
                    strBuffer.append(", wifiMac:" + bssid)
                    strBuffer.append(", wifiSSID:" + wifiSSID)
                }
            } catch (e: Exception) {
            }

            val ip = PublicUtils.getHostIp()
            if (!ip.isNullOrEmpty()) {
                strBuffer.append(", IP地址:" + ip)
            }

            strBuffer.append(", 记录时间:" + TimeUtils.timestampToDateStr(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"))
            if (!PublicUtils.isNetworkConnected(context)) {
                strBuffer.append(", " + context.getString(R.string.work_attend_record_no_network_permission_txt))
            }
            if (!PublicUtils.isGpsEnable(context)) {
                strBuffer.append(", " + context.getString(R.string.work_attend_record_no_gps_permission_txt))
            }

            val recordData = JSONObject()
            JsonUtils.optPut(recordData, "recordType", "1")
            JsonUtils.optPut(recordData, "recordContent", strBuffer.toString())
            return recordData
        }

    /**
     * 保存考勤记录
     */
    fun saveCheckInOutRecord(content: String) {
        // Example: the device text "设备型号:X-Y, …" plus the content "late" becomes "设备型号:X-Y, …,
        // late".
        val recordData = this.recordData
        JsonUtils.optPut(recordData, "recordContent", recordData.optString("recordContent") + ", " + content)
        saveCheckInOutRecord(recordData)
    }

    /**
     * 保存考勤记录
     *
     * @param json 记录数据
     */
    fun saveCheckInOutRecord(json: JSONObject) {
        RsLog.d("json = " + json)
        // An empty object is not queued and does not trigger an upload.
        if (json.length() == 0) {
            return
        }

        // Parse failures from corrupt stored text, and errors thrown by the submit, are logged and
        // not propagated.
        try {
            val checkInOutRecord = getCheckInOutRecordFromDisk()
            val checkInOutRecordJson: JSONArray
            if (TextUtils.isEmpty(checkInOutRecord)) {
                checkInOutRecordJson = JSONArray()
            } else {
                checkInOutRecordJson = JSONArray(checkInOutRecord)
            }

            checkInOutRecordJson.put(json)
            saveCheckInOutRecord2Disk(checkInOutRecordJson)
            // Every save attempts an upload of the whole queue, not just this record.
            submitRecordData()// 尝试提交数据
        } catch (e: Exception) {
            RsLog.e("saveCheckInOutRecord is error.", e)
        }

    }

    /**
     * 保存数据
     */
    private fun saveCheckInOutRecord2Disk(checkInOutRecord: JSONArray) {
        AttendUtils.saveCheckInOutRecord(checkInOutRecord)
    }

    /**
     * 拿到考勤记录
     */
    private fun getCheckInOutRecordFromDisk(): String = AttendUtils.getCheckInOutRecord()

    /**
     * 清除数据
     */
    private fun cleanCheckInOutRecordData() {
        AttendUtils.cleanCheckInOutRecordData()
    }
}
