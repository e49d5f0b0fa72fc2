/*
 * Keeps attendance state in one keyed store and turns a shift bean into the rows a punch list
 * displays. Every persistence method goes through getPreference, which creates the store on first
 * use and then reuses it, so all keys here share one storage instance. Timestamps are saved as
 * whole seconds, not milliseconds. buildKqBanciListData reads the shift's punch-count type and
 * calls buildKqListItemData once per punch slot, dropping slots whose flag is not 1, so the list
 * holds zero, one or up to six rows in a fixed order.
 */
package com.priletec.redvoice.ui.attend.utils

import com.priletec.redvoice.module.i18n.I18nUtils
import com.priletec.redvoice.ui.attend.bean.AttendKqBanciInfoBean
import com.priletec.redvoice.utils.TimeUtils
import com.dorlevik.rssdk.module.datastorage.RsDataStorage
import java.util.ArrayList
import org.json.JSONArray

class AttendUtils {

    companion object {

        private const val FILE_NAME = "wqb_attend"

        // 考勤记录数据
        private const val KEY_CHECKINOUT_RECORD = "checkinout_records"
        // 考勤初始化信息
        private const val KEY_KQ_INIT = "kq_init"
        // 考勤初始化时间
        private const val KEY_KQ_INIT_TIME = "kq_init_time"
        // 考勤签到时间:
        private const val KEY_KQ_CHCEKIN_TIME = "kq_checkin_time"
        // 打卡设备唯一id:
        private const val KEY_DAKA_IMEI = "kq_daka_imei"

        /**
         * Cached store, null until the first getPreference call.
         */
        private var mRsDataStorage: RsDataStorage? = null

        private fun getPreference(): RsDataStorage {
            // The store is built once and later calls return the same instance, which the !! on
            // the return relies on.
            if (mRsDataStorage == null) {
                mRsDataStorage = RsDataStorage(FILE_NAME, "attend_2019")
            }
            return mRsDataStorage!!
        }

        /**
         * 保存考勤记录数据
         */
        fun saveCheckInOutRecord(jsonArray: JSONArray) {
            // Only the string form of the array is stored; getCheckInOutRecord returns that text
            // unparsed, so callers rebuild the JSONArray themselves.
            getPreference().encode(KEY_CHECKINOUT_RECORD, jsonArray.toString())
        }

        /**
         * 获取考勤记录数据
         */
        fun getCheckInOutRecord(): String {
            // Returns an empty string rather than null when nothing is read back.
            return getPreference().decodeString(KEY_CHECKINOUT_RECORD) ?: ""
        }

        /**
         * 清理数据
         */
        fun cleanCheckInOutRecordData() {
            // Removes only the records key; init data, both timestamps and the device id stay.
            getPreference().removeValueForKey(KEY_CHECKINOUT_RECORD)
        }


        /**
         * 保存考勤初始化信息
         *
         * @param dataStr
         */
        fun saveKqInitData(dataStr: String) {
            getPreference().encode(KEY_KQ_INIT, dataStr)
            // Each save of init data also refreshes its timestamp, so kqInitUpdateTime follows the
            // last save; this is the only caller of updateKqInitTime.
            updateKqInitTime()
        }

        /**
         * 获取考勤初始化信息
         */
        val kqInitData: String get() {
            return getPreference().decodeString(KEY_KQ_INIT) ?: ""
        }

        /**
         * 记录考勤初始化信息的保存时间戳(此方法不要暴露给外部)
         */
        private fun updateKqInitTime() {
            // Whole seconds are stored, e.g. 12345 ms is written as 12.
            getPreference().encode(KEY_KQ_INIT_TIME, System.currentTimeMillis() / 1000)
        }

        /**
         * 获取考勤初信息的保存时间戳
         */
        val kqInitUpdateTime: Long get() {
            // Read with 0 as the default; the value is in seconds, so compare it with
            // System.currentTimeMillis() / 1000, not raw milliseconds.
            return getPreference().decodeLong(KEY_KQ_INIT_TIME, 0)
        }


        /**
         * 保存签到时间(包括考勤签到成功和签退成功都算)
         */
        fun saveKqCheckinTime() {
            // Same seconds unit as the init timestamp; each call overwrites the previous time.
            getPreference().encode(KEY_KQ_CHCEKIN_TIME, System.currentTimeMillis() / 1000)
        }

        /**
         * 获取签到时间(包括考勤签到成功和签退成功都算)
         */
        fun getKqCheckinTime(): Long {
            // Read with 0 as the default, in seconds.
            return getPreference().decodeLong(KEY_KQ_CHCEKIN_TIME, 0)
        }

        /**
         * 保存打卡设备唯一id
         *
         * @param dataStr
         */
        fun saveDakaImei(dataStr: String) {
            getPreference().encode(KEY_DAKA_IMEI, dataStr)
        }

        /**
         * 获取打卡设备唯一id
         */
        fun getDakaImei(): String {
            // Returns an empty string rather than null when nothing is read back.
            return getPreference().decodeString(KEY_DAKA_IMEI) ?: ""
        }

        /**
         * 清理所有数据
         */
        fun cleanAllAttendData() {
            // Calls clearAll on the shared store, unlike cleanCheckInOutRecordData, which touches
            // only the records key.
            getPreference().clearAll()
        }


        /**
         * 构建考勤-班次信息List数据
         *
         * @param kqBanciInfo
         * @return
         */
        fun buildKqBanciListData(kqBanciInfo: AttendKqBanciInfoBean): ArrayList<AttendKqBanciInfoBean> {
            val list = ArrayList<AttendKqBanciInfoBean>()
            // Type "0" yields an empty list and "1" a single row. Any other value, including null,
            // goes to the per-slot branch with up to six rows.
            if ("0" == kqBanciInfo.dkNumType) {
                // 不需要打卡
            } else if ("1" == kqBanciInfo.dkNumType) {
                // 只有一次上班或者下班打卡
                var kqType = I18nUtils.getString("上班")
                // Defaults to the clock-in case: the scheduled begin time paired with the first
                // clock-in's actual time, status and abnormal flag.
                var beginTimeStr = kqBanciInfo.beginTime

                var sbDkTime = kqBanciInfo.sbDkTime
                var sbTimeStatus = kqBanciInfo.sbTimeStatus
                var sbTimeIsAbnormal = kqBanciInfo.sbTimeIsAbnormal

                // For a single clock-off the row shows endTime and the highest clock-off slot
                // whose flag is 1: third if p3xbdk is 1, else second if p2xbdk is 1, else first.
                // E.g. p2xbdk 1 and p3xbdk 0 selects xbDkTime2 and its status.
                if ("2" == kqBanciInfo.dkOnenumType) {
                    // 下班
                    beginTimeStr = kqBanciInfo.endTime
                    kqType = I18nUtils.getString("下班")

                    // 如果程序走到此处，则说明毫无疑问，beginTimeStr是下班的打卡时间

                    // 接下来如果签退类型，则需要对当前具体的签退状态判断一下
                    if (1 == kqBanciInfo.p3xbdk) {
                        // 签退类型，已第3次签退的信息展示-实际打卡时间-状态-是否异常
                        sbDkTime = kqBanciInfo.xbDkTime3
                        sbTimeStatus = kqBanciInfo.xbTime3Status
                        sbTimeIsAbnormal = kqBanciInfo.xbTime3IsAbnormal
                    } else if (1 == kqBanciInfo.p2xbdk) {
                        // 签退类型，已第2次签退的信息展示-实际打卡时间-状态-是否异常
                        sbDkTime = kqBanciInfo.xbDkTime2
                        sbTimeStatus = kqBanciInfo.xbTime2Status
                        sbTimeIsAbnormal = kqBanciInfo.xbTime2IsAbnormal
                    } else {
                        // 签退类型，仅签退1次，已签退的信息展示-实际打卡时间-状态-是否异常
                        sbDkTime = kqBanciInfo.xbDkTime
                        sbTimeStatus = kqBanciInfo.xbTimeStatus
                        sbTimeIsAbnormal = kqBanciInfo.xbTimeIsAbnormal
                    }
                }

                // The flag is fixed at 1 here, so buildKqListItemData never returns null on this
                // path and the list gets exactly one row.
                val bean = buildKqListItemData(kqType, 1,
                    beginTimeStr, sbDkTime, sbTimeStatus, sbTimeIsAbnormal)
                if (bean != null) {
                    list.add(bean)
                }
            } else {
                // 第1次上班
                val bean_p1sb = buildKqListItemData(
                    "上班", kqBanciInfo.p1sbdk,
                    kqBanciInfo.p1SbTime,
                    kqBanciInfo.sbDkTime,
                    kqBanciInfo.sbTimeStatus,
                    kqBanciInfo.sbTimeIsAbnormal
                )
                // Null means the slot's flag was not 1. Slots go clock-in then clock-off for
                // periods 1 to 3. E.g. p1sbdk 1, p1xbdk 1 and all other flags 0 give two rows.
                if (bean_p1sb != null) {
                    list.add(bean_p1sb)
                }

                // 第1次下班
                val bean_p1xb = buildKqListItemData(
                    "下班", kqBanciInfo.p1xbdk,
                    kqBanciInfo.p1XbTime,
                    kqBanciInfo.xbDkTime,
                    kqBanciInfo.xbTimeStatus,
                    kqBanciInfo.xbTimeIsAbnormal
                )
                if (bean_p1xb != null) {
                    list.add(bean_p1xb)
                }

                // 第2次上班
                val bean_p2sb = buildKqListItemData(
                    "上班", kqBanciInfo.p2sbdk,
                    kqBanciInfo.p2SbTime,
                    kqBanciInfo.sbDkTime2,
                    kqBanciInfo.sbTime2Status,
                    kqBanciInfo.sbTime2IsAbnormal
                )
                if (bean_p2sb != null) {
                    list.add(bean_p2sb)
                }

                // 第2次下班
                val bean_p2xb = buildKqListItemData(
                    "下班", kqBanciInfo.p2xbdk,
                    kqBanciInfo.p2XbTime,
                    kqBanciInfo.xbDkTime2,
                    kqBanciInfo.xbTime2Status,
                    kqBanciInfo.xbTime2IsAbnormal
                )
                if (bean_p2xb != null) {
                    list.add(bean_p2xb)
                }

                // 第3次上班
                val bean_p3sb = buildKqListItemData(
                    "上班", kqBanciInfo.p3sbdk,
                    kqBanciInfo.p3SbTime,
                    kqBanciInfo.sbDkTime3,
                    kqBanciInfo.sbTime3Status,
                    kqBanciInfo.sbTime3IsAbnormal
                )
                if (bean_p3sb != null) {
                    list.add(bean_p3sb)
                }

                // 第3次下班
                val bean_p3xb = buildKqListItemData(
                    "下班", kqBanciInfo.p3xbdk,
                    kqBanciInfo.p3XbTime,
                    kqBanciInfo.xbDkTime3,
                    kqBanciInfo.xbTime3Status,
                    kqBanciInfo.xbTime3IsAbnormal
                )
                if (bean_p3xb != null) {
                    list.add(bean_p3xb)
                }
            }

            return list
        }

        /**
         * 构建考勤班次信息
         *
         * @param kqType              上班/下班
         * @param p1sbdk              是否需要打卡
         * @param p1SbTime            应该打卡时间
         * @param sbDkTime            实际打卡时间
         * @param sbTimeStatus        打卡状态
         * @param sbTimeIsAbnormal    是否异常
         * @return
         */
        private fun buildKqListItemData(
            kqType: String?,
            p1sbdk: Int,
            p1SbTime: String?,
            sbDkTime: String?,
            sbTimeStatus: String?,
            sbTimeIsAbnormal: String?
        ): AttendKqBanciInfoBean? {
            // Any flag other than 1 means no punch is expected for this slot; the caller then
            // skips it.
            if (1 != p1sbdk) {
                // 判断是否需要打卡-不需要打卡的时间信息
                return null
            }

            // 判断是否需要打卡-需要打卡开始构建数据
            val bean = AttendKqBanciInfoBean()
            // kqType is used as the lookup key for I18nUtils.getString.
            bean.bcName = I18nUtils.getString(kqType)
            // Both times go through TimeUtils.subHMSString for display. The untouched p1SbTime is
            // still what the missed-punch check below parses in "yyyy-MM-dd HH:mm:ss" form.
            bean.p1SbTime = TimeUtils.subHMSString(p1SbTime)
            bean.sbDkTime = TimeUtils.subHMSString(sbDkTime)
            bean.sbTimeStatus = sbTimeStatus
            bean.sbTimeIsAbnormal = sbTimeIsAbnormal

            // isNullOrEmpty smart-casts sbTimeStatus to non-null for the contains call.
            if (!sbTimeStatus.isNullOrEmpty() && sbTimeStatus.contains("漏打卡")) {

                // 假如当前时间比应该打卡时间早，但是后台返回是漏打卡，那么这个时候的打卡状态清空
                val currentTimeMillis = System.currentTimeMillis()
                val p1SbTimeTamp = TimeUtils.parseTimeStr2Tillis(p1SbTime, "yyyy-MM-dd HH:mm:ss")
                // A missed-punch status is cleared only while the scheduled time is still ahead
                // and the abnormal flag is not already "0". E.g. scheduled 18:00, now 17:30,
                // status containing 漏打卡 and flag "1" gives status "" and flag "0"; at 18:30 the
                // status stays. These values are milliseconds, unlike the seconds stored above.
                if (p1SbTimeTamp > currentTimeMillis && "0" != sbTimeIsAbnormal) {
                    bean.sbTimeStatus = ""
                    bean.sbTimeIsAbnormal = "0"
                }

            }


            return bean
        }

    }

}
