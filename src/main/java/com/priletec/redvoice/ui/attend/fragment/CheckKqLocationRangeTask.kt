/*
 * Checks whether the fragment's check-in coordinates fall inside any configured attendance point's
 * effective range, and picks the nearest point that does. The background step may replace the
 * fragment's address strings with that point's configured address. It then hands the same params
 * to the optional downstream callable. The UI step forwards the result to that callable, shows an
 * in-range or out-of-range message with an optional map link, and styles the punch button. The
 * check-in counts as out of range only when both the coordinates and the Wi-Fi flag passed in by
 * the constructor fail.
 */
package com.priletec.redvoice.ui.attend.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import com.priletec.redvoice.R
import com.priletec.redvoice.module.i18n.I18nUtils
import com.priletec.redvoice.ui.attend.AttendKqRangeMapActivity
import com.priletec.redvoice.ui.attend.bean.AttendKqPointInfoBean
import com.priletec.rsbaselib.utils.PublicUtils
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.module.asynctask.AsyncTaskCallableImp
import com.dorlevik.rssdk.utils.EXTRA
import com.dorlevik.rssdk.utils.SpannableUtils

/**
 * 考勤打卡之判断当前坐标是否在考勤范围内;
 */
class CheckKqLocationRangeTask(
    private val fragment: AttendMainDkFragment,
    private val callable: AsyncTaskCallableImp<AttendKqPointInfoBean>?,
    private val isWifiOutRange: Boolean
) : AsyncTaskCallableImp<AttendKqPointInfoBean>() {

    /**
     * Precondition: fragment.mAttendKqInitBean and its geoLocationList must be non-null, or the
     * loop throws. An empty list leaves the result null, which later counts as out of coordinate
     * range.
     */
    override fun doInBackground(vararg params: Any?): AttendKqPointInfoBean? {
        RsLog.d("doInBackground.")

        var kqLocationBean: AttendKqPointInfoBean? = null
        // 判断是否使用原始打卡地址信息进行考勤打卡;
        val isOriginalAddress = ("cspc" == fragment.mRootId || "yakang" == fragment.mRootId)
        RsLog.d(
            "isOriginalAddress = $isOriginalAddress, " + if (isOriginalAddress) "将使用原始位置信息." else "将使用考勤方案配置的地址信息."
        )

        var longitude = fragment.longitude4AttendDk
        var latitude = fragment.latitude4AttendDk
        // Starts at the largest double, so the first point within its own range always wins the
        // first comparison.
        var minDistance = Double.MAX_VALUE

        val startTime = System.currentTimeMillis()
        for (kqLocation in fragment.mAttendKqInitBean!!.geoLocationList!!) {
            val distance = PublicUtils.getDisFromGps(
                longitude, latitude,
                kqLocation.longitude, kqLocation.latitude
            )
            // A point must pass both its own strict range test and be nearer than the best so far.
            // For example, point A at distance 80 with range 100 and point B at distance 50 with
            // range 40 give A, because B fails its own range.
            if (distance < kqLocation.effectiveRange && distance < minDistance) {
                minDistance = distance
                kqLocationBean = kqLocation

                RsLog.d(" minDistance = $distance, kqLocationBean = $kqLocationBean")
            }
        }

        // 使用原始地址信息进行打卡则不需要此处理;
        if (!isOriginalAddress && kqLocationBean != null && !kqLocationBean.kqAddress.isNullOrEmpty()) {
            // Changes fragment state from the background thread. This happens only when a point
            // matched and its kqAddress is non-empty.
            fragment.mKqAddreessNameStr = kqLocationBean.kqAddressName
            fragment.mAttendAddressStr = kqLocationBean.kqAddress

            RsLog.d("符合考勤范围，重新设置为规整地址. mAttendAddressStr = ${fragment.mAttendAddressStr}")
        }
        RsLog.d("校验考勤范围耗时 ${System.currentTimeMillis() - startTime} 毫秒")

        // 合并处理，同为outRange类型，向下传递并由下一层处理;
        callable?.doInBackground(*params)
        // A null return means no point contained the coordinates.
        return kqLocationBean
    }

    override fun onPostExecute(result: AttendKqPointInfoBean?) {
        RsLog.d("result = $result")
        // Returns early when the activity is gone or finishing. In that case the downstream
        // callable's onPostExecute is skipped as well.
        if (null == fragment.activity || fragment.activity!!.isFinishing) {
            return
        }

        // 合并处理，同为outRange类型，向下传递并由下一层处理;
        callable?.onPostExecute(result)

        // Only the coordinate result decides the message and icon. The Wi-Fi flag does not affect
        // them.
        val isCoordinateOutRange = result == null

        var messageStr = I18nUtils.getString(R.string.work_attend_main_dk_enter_attendance_range)
        var drawableId = R.mipmap.attend_dk_main_kq_in_range_icon
        if (isCoordinateOutRange) {
            messageStr = I18nUtils.getString(R.string.work_attend_main_dk_out_of_attendance_range)
            drawableId = R.mipmap.attend_dk_main_kq_out_range_icon
        }

        val spannableStr = SpannableStringBuilder()
        SpannableUtils.appendStyled(spannableStr, messageStr)

        // rootId 为 grwl 时不显示查看考勤范围入口;
        if ("grwl" != fragment.mRootId) {
            // Tapping the link opens the range map and passes the whole init bean as EXTRA.DATA.
            val clickSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val intent = Intent(fragment.activity, AttendKqRangeMapActivity::class.java)
                    intent.putExtra(EXTRA.DATA, fragment.mAttendKqInitBean)
                    fragment.startActivity(intent)
                }

                // Removes the default link underline while keeping the blue color span.
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }
            // Separates the range message from the link text.
            spannableStr.append(" ")
            SpannableUtils.appendStyled(
                spannableStr, I18nUtils.getString(R.string.work_attend_main_dk_check_attendance_range),
                clickSpan, ForegroundColorSpan(Color.parseColor("#0099FF"))
            )
        }

        // Uses the in-range or out-of-range icon chosen above.
        val drawable: Drawable = fragment.resources.getDrawable(drawableId)
        fragment.mViewKqRangeRemindTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        fragment.mViewKqRangeRemindTv.text = spannableStr
        fragment.mViewKqRangeRemindTv.movementMethod = LinkMovementMethod.getInstance()

        // 出外出打卡
        val isOutRange = isCoordinateOutRange && isWifiOutRange
        RsLog.d("考勤范围结果. isWifiOutRange = $isWifiOutRange, isCoordinateOutRange = $isCoordinateOutRange, isOutRange = $isOutRange")
        // For example, isWifiOutRange true with a null result gives isOutRange true. If
        // isOpenOutDaka is then "1", the button gets the unusual background. In every other case
        // the button uses the normal background and isOpenOutDaka is false.
        if (isOutRange) {
            val initBean = fragment.mAttendKqInitBean
            if ("1" == initBean!!.isOpenOutDaka) {
                fragment.isOpenOutDaka = true
                fragment.mViewAttendDkBtn.setBackgroundResource(R.mipmap.attend_dk_main_new_dk_btn_unusual_bg)
            } else {
                fragment.isOpenOutDaka = false
                fragment.mViewAttendDkBtn.setBackgroundResource(R.mipmap.attend_dk_main_new_dk_btn_normal_bg)
            }
        } else {
            fragment.isOpenOutDaka = false
            fragment.mViewAttendDkBtn.setBackgroundResource(R.mipmap.attend_dk_main_new_dk_btn_normal_bg)
        }

        // Runs after isOpenOutDaka has been set on every branch.
        fragment.updateViewAttendDkBtnText()
    }
}
