/*
 * Runs one punch as a chain of steps, some of which resume from dialog callbacks or the photo
 * result. startHttpRequest validates and opens a local log record, then passes through the repeat
 * prompt, checkRange, checkPhoto and sendDk. Shared fields carry the chain across those pauses:
 * mRecordId and mParamsJson for the log, the three dialog fields for stopHttpRequest and the
 * per-second refresh, and the mPending fields for the photo round-trip. isRequesting is true only
 * while the HTTP call is in flight. The host forwards activity results and per-second ticks to
 * this controller.
 */
package com.priletec.redvoice.ui.attend.controller

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager

import com.priletec.redvoice.R
import com.priletec.redvoice.http.MHttpClient
import com.priletec.redvoice.module.fileupload.FileUploadBean
import com.priletec.redvoice.module.i18n.I18nUtils
import com.priletec.redvoice.module.mvc.ICommonControl
import com.priletec.redvoice.ui.attend.AttendPhotographActivity
import com.priletec.redvoice.ui.attend.bean.AttendKqInitBean
import com.priletec.redvoice.ui.attend.db.record.AttendRecord
import com.priletec.redvoice.ui.attend.db.record.WorkAttendDbManager
import com.priletec.redvoice.ui.attend.utils.AttendUtils
import com.priletec.redvoice.ui.attend.view.AttendOutDakaDialog
import com.priletec.redvoice.ui.attend.view.AttendOutRangeDialog
import com.priletec.redvoice.ui.attend.view.IAttendDkView
import com.priletec.redvoice.ui.attend.view.NotifyCountdownDialog
import com.priletec.redvoice.utils.AppConfigClient
import com.priletec.redvoice.utils.TimeUtils
import com.priletec.rsbaselib.http.IHttpRespListener
import com.priletec.rsbaselib.http.MHttpBaseListenerImpl
import com.priletec.rsbaselib.utils.EXTRA
import com.priletec.rsbaselib.utils.PublicUtils
import com.priletec.rsbaselib.utils.UrlSplicingUtils
import com.priletec.rsbaselib.view.dialog.DefaultLoadingDialog
import com.priletec.rsbaselib.view.dialog.IDialogClickListener
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.HttpRequest
import com.dorlevik.http.impl.RSHttpClient
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.utils.GsonUtils
import com.dorlevik.rssdk.utils.JsonUtils
import com.dorlevik.rssdk.utils.RsDeviceUuidFactory

import org.json.JSONObject

/**
 * 考勤，打卡controller
 *
 * Checks the init data, time sync and location, asks through the out-of-range, outside-punch and
 * repeat dialogs, takes the face photo when required, sends the punch and reports the outcome to
 * the view as onSuccess4AttendDk(resultStatus, msg, kqId), onFail4AttendDk(msg, kqId) or
 * onError4AttendDk(msg). Every punch is kept in the local log (WorkAttendDbManager).
 *
 * In minimal mode the view has no init data: the cached init data gives the host and the access
 * token, and the punch is sent without range, photo or dialogs.
 */
class AttendDkNewController @JvmOverloads constructor(
        private val mContext: Context,
        private val mView: IAttendDkView,
        private val isMinimalism: Boolean = false
) : ICommonControl, IHttpRespListener {

    companion object {
        /** 拍照打卡 */
        const val REQUEST_CODE_DK_PHOTO = 1301

        /**
         * A relative path. In normal mode handleParams adds the server host; in minimal mode
         * sendDk first joins it to minimalismHost itself.
         */
        private const val DK_URL = "/DorlevikPlatform/MobileInterface/ios.mb?method=appKqDaka"

        /** 距上次打卡不足此秒数时，先提醒是否再次打卡 */
        private const val REPEAT_DK_SECONDS = 60
    }

    /**
     * Including hashCode makes the tag unique per instance, so stopHttpRequest cancels only this
     * controller's request.
     */
    private val mHttpTag = "AttendDkNewController" + hashCode()
    private val mLoadingDialog = DefaultLoadingDialog(mContext)
    private val mDbManager = WorkAttendDbManager()

    private var mOutDakaDialog: AttendOutDakaDialog? = null
    private var mCountdownDialog: NotifyCountdownDialog? = null
    private var mOutRangeDialog: AttendOutRangeDialog? = null

    private var isRequesting = false
    /**
     * -1 means no open log record, and then updateRecordStep and finishRecord write nothing.
     */
    private var mRecordId: Long = -1
    /**
     * Log payload: the location at start, later merged with every request field by sendDk.
     */
    private var mParamsJson = JSONObject()
    private var mDeviceContent = ""

    /**
     * 打卡
     */
    override fun startHttpRequest() {
        // Only the HTTP phase sets this, so taps during that phase are ignored.
        if (isRequesting) {
            return
        }
        val kqInitBean = getKqInitBean()
        if (kqInitBean == null) {
            mView.onError4AttendDk(I18nUtils.getString(R.string.work_attend_main_banci_kqinit_failed))
            return
        }
        if (!mView.isLocalTimeSync4AttendDk()) {
            mView.onError4AttendDk(I18nUtils.getMsgString(R.string.work_attend_main_dk_time_out_of_sync_txt, "mob_msg_0015"))
            return
        }
        val longitude = mView.getLongitude4AttendDk()
        val latitude = mView.getLatitude4AttendDk()
        // A value of -1 or 0 in either coordinate counts as no location fix yet.
        if (-1.0 == longitude || -1.0 == latitude || 0.0 == longitude || 0.0 == latitude) {
            mView.onError4AttendDk(I18nUtils.getString(R.string.work_attend_wait_for_location_txt))
            return
        }
        if (mView.getLocationAddress4AttendDk().isNullOrEmpty()) {
            mView.onError4AttendDk(I18nUtils.getMsgString(R.string.work_attend_location_address_error_txt, "mob_msg_0027"))
            return
        }

        // The log record opens only after all the checks above pass, so refused starts leave no
        // entry.
        createRecord()
        if (isMinimalism) {
            // Minimal mode skips the repeat prompt, the range check, the dialogs and the photo,
            // and always sends isOutside "0".
            sendDk(kqInitBean, false, null, null)
            return
        }

        // 刚打过卡时，先提醒，倒计时结束视为取消
        val lastDkTime = AttendUtils.getKqCheckinTime()
        // lastDkTime is in seconds; it is multiplied by 1000 for display. Example: with the last
        // punch at t and now t+45, elapsed 45 falls in 0..59 and the prompt shows. At t+60, or
        // with a clock set back so elapsed is negative, it does not.
        val elapsed = System.currentTimeMillis() / 1000 - lastDkTime
        if (lastDkTime > 0 && elapsed in 0 until REPEAT_DK_SECONDS) {
            val dialog = NotifyCountdownDialog(mContext)
            dialog.setContentMsg(I18nUtils.getMsgString(R.string.work_attend_main_dk_clocked_in_with_time,
                    "dynamic_msg_clocked_with_time", TimeUtils.timestampToDateStr(lastDkTime * 1000, "HH:mm:ss")))
            dialog.setConfirmBtnStr(I18nUtils.getString(R.string.work_attend_main_dk_clock_in_angin))
            dialog.setOnViewClicklistener(object : IDialogClickListener {
                override fun onConfirmBtnClickByDialog(d: Dialog?) {
                    // The field is cleared on either button so stopHttpRequest and
                    // onTimeRefreshing stop touching a closed dialog.
                    mCountdownDialog = null
                    checkRange(kqInitBean)
                }

                override fun onCancelBtnClickByDialog(d: Dialog?) {
                    mCountdownDialog = null
                    cancelDk("repeat cancelled")
                }
            })
            mCountdownDialog = dialog
            dialog.show()
            return
        }
        checkRange(kqInitBean)
    }

    /**
     * In range, or no range configured: punch. Out of range: outside punch with a reason when
     * isOpenOutDaka is "1"; a warning before a plain punch when isOpenOutsideDaka is "1";
     * otherwise refused.
     */
    private fun checkRange(kqInitBean: AttendKqInitBean) {
        if (!isOutOfRange(kqInitBean)) {
            checkPhoto(kqInitBean, false, null)
            return
        }
        updateRecordStep("out of range")
        if ("1" == kqInitBean.isOpenOutDaka) {
            val dialog = AttendOutDakaDialog(mContext, mView.getLocationAddress4AttendDk())
            dialog.setListener(object : IDialogClickListener {
                override fun onConfirmBtnClickByDialog(d: Dialog?) {
                    mOutDakaDialog = null
                    // The typed reason becomes remark, and isOutside is sent as "1".
                    checkPhoto(kqInitBean, true, dialog.getOutDakaContentStr())
                }

                override fun onCancelBtnClickByDialog(d: Dialog?) {
                    mOutDakaDialog = null
                    cancelDk("outside punch cancelled")
                }
            })
            mOutDakaDialog = dialog
            dialog.show()
        } else if ("1" == kqInitBean.isOpenOutsideDaka) {
            val dialog = AttendOutRangeDialog(mContext, object : IDialogClickListener {
                override fun onConfirmBtnClickByDialog(d: Dialog?) {
                    mOutRangeDialog = null
                    // This warning path still sends isOutside "0" with no remark.
                    checkPhoto(kqInitBean, false, null)
                }

                override fun onCancelBtnClickByDialog(d: Dialog?) {
                    mOutRangeDialog = null
                    cancelDk("out of range cancelled")
                }
            })
            mOutRangeDialog = dialog
            dialog.show()
        } else {
            val msg = I18nUtils.getString(R.string.work_attend_main_dk_out_of_attendance_range)
            // Log status codes as used here: 0 cancelled, 1 normal success, 2 abnormal punch or
            // refused by the reply, 3 refused locally or client error.
            finishRecord(3, msg, "")
            mView.onError4AttendDk(msg)
        }
    }

    /**
     * Out of range only when points or Wi-Fi are configured and neither the connected Wi-Fi nor
     * the location matches one of them. isCheckAddrAndWifi "2" asks for the Wi-Fi alone.
     */
    private fun isOutOfRange(kqInitBean: AttendKqInitBean): Boolean {
        val wifiInfoList = kqInitBean.wifiInfoList
        val geoLocationList = kqInitBean.geoLocationList
        // With neither list configured, any place counts as in range.
        if (wifiInfoList.isNullOrEmpty() && geoLocationList.isNullOrEmpty()) {
            return false
        }
        if (!wifiInfoList.isNullOrEmpty()) {
            val wifiMac = getWifiMac()
            val wifiSSID = getWifiSSID()
            // A Wi-Fi match needs a non-empty BSSID; after that, a matching BSSID or
            // quote-stripped SSID is enough. With Wi-Fi off, wifiMac is null, so only the location
            // can pass.
            if (!wifiMac.isNullOrEmpty() && wifiInfoList.any { wifiMac == it.mac || wifiSSID == it.ssid }) {
                return false
            }
        }
        // With "2" the location test is skipped, so if only points are configured the result is
        // always out of range.
        if (!geoLocationList.isNullOrEmpty() && "2" != kqInitBean.isCheckAddrAndWifi) {
            val longitude = mView.getLongitude4AttendDk()
            val latitude = mView.getLatitude4AttendDk()
            // One point whose distance is strictly below its own effectiveRange is enough; a
            // distance exactly equal to it is out.
            if (geoLocationList.any { PublicUtils.getDisFromGps(longitude, latitude, it.longitude, it.latitude) < it.effectiveRange }) {
                return false
            }
        }
        return true
    }

    /**
     * These hold the step's inputs across the photo screen, because checkPhoto returns before the
     * result arrives.
     */
    private var mPendingInitBean: AttendKqInitBean? = null
    private var mPendingOutside = false
    private var mPendingReason: String? = null

    /**
     * isFacePhoto "1" takes a photo first. The photo screen is started by the Activity, whose
     * result comes back through onActivityResult4AttendDk.
     */
    private fun checkPhoto(kqInitBean: AttendKqInitBean, isOutside: Boolean, reason: String?) {
        // Without an Activity there is no startActivityForResult, so the photo is skipped even
        // when isFacePhoto is "1".
        if ("1" != kqInitBean.isFacePhoto || mContext !is Activity) {
            sendDk(kqInitBean, isOutside, reason, null)
            return
        }
        mPendingInitBean = kqInitBean
        mPendingOutside = isOutside
        mPendingReason = reason
        updateRecordStep("photo")
        val intent = Intent(mContext, AttendPhotographActivity::class.java)
        intent.putExtra(EXTRA.DATA, mView.getLocationAddress4AttendDk())
        mContext.startActivityForResult(intent, REQUEST_CODE_DK_PHOTO)
    }

    fun onActivityResult4AttendDk(requestCode: Int, resultCode: Int, data: Intent?) {
        if (REQUEST_CODE_DK_PHOTO != requestCode) {
            return
        }
        // A null here means no photo step is waiting, or its result was already used, so the
        // result is ignored.
        val kqInitBean = mPendingInitBean ?: return
        mPendingInitBean = null
        // as? gives null for a missing or wrongly typed extra, and that is treated as a cancel.
        val photoBean = data?.getSerializableExtra(EXTRA.DATA) as? FileUploadBean
        if (Activity.RESULT_OK != resultCode || photoBean == null) {
            cancelDk("photo cancelled")
            return
        }
        sendDk(kqInitBean, mPendingOutside, mPendingReason, photoBean)
    }

    private fun sendDk(kqInitBean: AttendKqInitBean, isOutside: Boolean, reason: String?, photoBean: FileUploadBean?) {
        val oaUser = AppConfigClient.getAppConfigClient().getOAUser()
        val params = JSONObject()
        // Device local time; onSuccess prefers the server's kqTime when the reply has one.
        JsonUtils.optPut(params, "kqTime", TimeUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"))
        JsonUtils.optPut(params, "lng", mView.getLongitude4AttendDk())
        JsonUtils.optPut(params, "lat", mView.getLatitude4AttendDk())
        JsonUtils.optPut(params, "coordinateType", mView.getCoordinateType4AttendDk())
        JsonUtils.optPut(params, "address", mView.getLocationAddress4AttendDk())
        JsonUtils.optPut(params, "addressName", mView.getLocationAddrName4AttendDk())
        JsonUtils.optPut(params, "actualAddress", mView.getLocationActualAddress4AttendDk())
        JsonUtils.optPut(params, "province", mView.getLocationProvinceStr4AttendDk())
        JsonUtils.optPut(params, "wifiName", getWifiSSID())
        JsonUtils.optPut(params, "wifiMac", getWifiMac())
        JsonUtils.optPut(params, "isOutside", if (isOutside) "1" else "0")
        JsonUtils.optPut(params, "remark", reason)
        JsonUtils.optPut(params, "photoId", photoBean?.fileId)
        JsonUtils.optPut(params, "deviceId", getDeviceId())
        JsonUtils.optPut(params, "staffId", oaUser.staffId)
        JsonUtils.optPut(params, "bcId", kqInitBean.banciId)
        JsonUtils.optPut(params, "teamId", kqInitBean.teamId)
        // The local log keeps the request next to the location written by createRecord.
        params.keys().forEach { JsonUtils.optPut(mParamsJson, it, params.opt(it)) }

        // In minimal mode the url becomes absolute here, so the host comes from the cached init
        // data.
        val url = if (isMinimalism) UrlSplicingUtils.splicingHostUrl(kqInitBean.minimalismHost, DK_URL) else DK_URL
        val builder = HttpRequest.Builder(url)
        if (isMinimalism) {
            builder.addParams("accessToken", kqInitBean.accessToken)
        }
        // handleParams below turns this JSON into the jsonParams form field and adds host and
        // cookies for own-server urls.
        builder.setJsonParams(params.toString())
        builder.setTag(mHttpTag)
        MHttpClient.handleParams(mContext, builder)

        updateRecordStep("request")
        isRequesting = true
        mLoadingDialog.show()
        // Sent directly through RSHttpClient with MHttpBaseListenerImpl, so the reply comes back
        // to onSuccess or onError in this class.
        RSHttpClient.getInstance(mContext).request(builder.build(), MHttpBaseListenerImpl(mContext, this))
    }

    /**
     * 成功: result{kqDataId, kqTime, kqStatusName, isAbnormal}. An abnormal punch is reported
     * through onFail4AttendDk.
     */
    override fun onSuccess(result: String) {
        isRequesting = false
        mLoadingDialog.dismiss()
        // Saved for every successful reply, abnormal ones included.
        AttendUtils.saveKqCheckinTime()

        // A missing result object becomes an empty one, so each field below reads as an empty
        // string.
        val resultJson = JsonUtils.toJson(result).optJSONObject("result") ?: JSONObject()
        val kqId = resultJson.optString("kqDataId")
        var kqTime = resultJson.optString("kqTime")
        if (kqTime.isEmpty()) {
            // Falls back to the time that was sent, which sendDk copied into mParamsJson.
            kqTime = mParamsJson.optString("kqTime")
        }
        val timeStatus = resultJson.optString("kqStatusName")
        val isAbnormal = "1" == resultJson.optString("isAbnormal")
        var msg = I18nUtils.getMsgString(R.string.work_attend_main_dk_clocked_in_with_time,
                "dynamic_msg_clocked_with_time", TimeUtils.subHMSString(kqTime))
        if (timeStatus.isNotEmpty()) {
            msg = "$msg $timeStatus"
        }
        finishRecord(if (isAbnormal) 2 else 1, msg, result)
        if (isAbnormal) {
            mView.onFail4AttendDk(msg, kqId)
        } else {
            // "1.1" marks a normal punch whose reply carried a status name; "1" marks one without.
            mView.onSuccess4AttendDk(if (timeStatus.isEmpty()) "1" else "1.1", msg, kqId)
        }
    }

    /**
     * 错误: a refusal in the reply (status "0") is a failed punch, anything else a client error.
     */
    override fun onError(rsHttpError: RsHttpError) {
        isRequesting = false
        mLoadingDialog.dismiss()
        val msg = rsHttpError.message ?: ""
        if ("0" == rsHttpError.status) {
            // A refusal from the server is logged as status 2, the same as an abnormal punch.
            finishRecord(2, msg, rsHttpError.toString())
            mView.onFail4AttendDk(msg, null)
        } else {
            finishRecord(3, msg, rsHttpError.toString())
            mView.onError4AttendDk(msg)
        }
    }

    override fun stopHttpRequest() {
        RSHttpClient.getInstance(mContext).cancelByTag(mHttpTag)
        isRequesting = false
        mLoadingDialog.dismiss()
        mOutDakaDialog?.dismiss()
        mCountdownDialog?.dismiss()
        mOutRangeDialog?.dismiss()
    }

    /**
     * 每秒一次: the open dialogs show the time and the countdown.
     */
    fun onTimeRefreshing() {
        // Only the outside-punch and countdown dialogs are refreshed; the out-of-range dialog is
        // not.
        mOutDakaDialog?.onTimeRefreshing()
        mCountdownDialog?.onTimeRefreshing()
    }

    fun onLocationChange(addrName: String?, address: String?, longitude: Double, latitude: Double) {
        RsLog.d("addrName = $addrName, address = $address, longitude = $longitude, latitude = $latitude")
        // Only the outside-punch dialog receives the new address.
        mOutDakaDialog?.onLocationChange(address)
    }

    private fun cancelDk(step: String) {
        finishRecord(0, step, "")
        // A null message tells the view this was a cancel, not an error with text.
        mView.onError4AttendDk(null)
    }

    private fun getKqInitBean(): AttendKqInitBean? {
        if (!isMinimalism) {
            return mView.getKqInitInfo4AttendDk()
        }
        // Minimal mode reads the init data cached by AttendUtils. If accessToken or minimalismHost
        // is missing, the data is unusable and startHttpRequest reports an init failure.
        val kqInitBean = GsonUtils.fromJson(AttendUtils.kqInitData, AttendKqInitBean::class.java)
        if (kqInitBean == null || kqInitBean.accessToken.isNullOrEmpty() || kqInitBean.minimalismHost.isNullOrEmpty()) {
            return null
        }
        return kqInitBean
    }

    private fun getDeviceId(): String {
        var deviceId = AttendUtils.getDakaImei()
        // The id is created once and cached, so later punches send the same deviceId.
        if (deviceId.isEmpty()) {
            deviceId = RsDeviceUuidFactory.Installation().id(mContext) ?: ""
            AttendUtils.saveDakaImei(deviceId)
        }
        return deviceId
    }

    private fun getWifiManager(): WifiManager =
            mContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    private fun getWifiMac(): String? {
        val wifiManager = getWifiManager()
        // The BSSID is read only while Wi-Fi is enabled; otherwise the result is null.
        return if (wifiManager.isWifiEnabled) wifiManager.connectionInfo?.bssid else null
    }

    private fun getWifiSSID(): String? {
        val wifiManager = getWifiManager()
        // Android reports the SSID wrapped in double quotes. They are stripped so it can match
        // configured names and be sent plainly.
        return if (wifiManager.isWifiEnabled) wifiManager.connectionInfo?.ssid?.replace("\"", "") else null
    }

    // ---------------------- 本地打卡日志 ----------------------

    private fun createRecord() {
        // The location goes into the log now, so a punch cancelled before sending keeps it.
        mParamsJson = JSONObject()
        JsonUtils.optPut(mParamsJson, "longitude", mView.getLongitude4AttendDk())
        JsonUtils.optPut(mParamsJson, "latitude", mView.getLatitude4AttendDk())
        JsonUtils.optPut(mParamsJson, "address", mView.getLocationAddress4AttendDk())
        // Taken once at start and written again by finishRecord, so the log keeps the device
        // content as it was when the punch began.
        mDeviceContent = AttendRecordDataController.getInstance().recordData.optString("recordContent")
        val record = AttendRecord(mView.getLongitude4AttendDk().toString(), mView.getLatitude4AttendDk().toString(),
                mView.getLocationAddress4AttendDk() ?: "", "", -1, "", mDeviceContent,
                if (isMinimalism) "start(minimalism)" else "start", "")
        mRecordId = mDbManager.createAttendRecord(record)
    }

    private fun updateRecordStep(step: String) {
        // An id of 0 or less means no record, either none opened or createAttendRecord gave no
        // usable id, so nothing is written.
        if (mRecordId > 0) {
            mDbManager.updateRecordStepLog(mRecordId, step)
        }
    }

    private fun finishRecord(statusCode: Int, statusContent: String, reqResult: String) {
        if (mRecordId > 0) {
            mDbManager.updateRecord(mRecordId, statusCode, statusContent, mDeviceContent, mParamsJson, "finish", reqResult)
        }
        // Cleared even when nothing was written, so a later finish or step cannot touch the same
        // record again.
        mRecordId = -1
    }
}
