/*
 * Shows a field sign-in screen with the user's name, department and date, a sign-in button showing
 * a live clock, the current location, and today's sign-in records from the server. onViewCreated
 * binds the views and builds the refresh spinner. onActivityCreated waits for cookie setup and
 * then loads today's records. onStart starts the clock tick and a location refresh, and the
 * location callbacks stop the spinner and fill in the address text. The sign-in button checks the
 * inherited coordinates, then opens the customer dialog, and confirming that dialog reloads the
 * list.
 */
package com.priletec.redvoice.ui.crm

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.priletec.redvoice.R
import com.priletec.redvoice.http.MHttpClient
import com.priletec.redvoice.module.cookie.ICookieListener
import com.priletec.redvoice.module.cookie.WebCookieManager
import com.priletec.redvoice.ui.attend.fragment.AttendBaseLocationFragment
import com.priletec.redvoice.ui.crm.bean.CrmCustomerBean
import com.priletec.redvoice.ui.crm.bean.CrmSignInInfoBean
import com.priletec.redvoice.ui.login.OAUser
import com.priletec.redvoice.utils.AppConfigClient
import com.priletec.redvoice.utils.TimeUtils
import com.priletec.redvoice.utils.UserHeadPortraitLoader
import com.priletec.rsbaselib.http.IHttpRespListener
import com.priletec.rsbaselib.view.dialog.IDialogClickListener
import com.nineoldandroids.animation.ObjectAnimator
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.HttpRequest
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.utils.GsonUtils
import com.dorlevik.rssdk.utils.JsonUtils
import com.dorlevik.rssdk.utils.SpannableUtils
import com.dorlevik.rssdk.utils.ViewUtils

import java.util.ArrayList

class CrmSignInFragment : AttendBaseLocationFragment(), View.OnClickListener {

    private val mCrmCustomers = ArrayList<CrmCustomerBean>()
    /**
     * Bound to the main looper so the clock runnable can touch views directly.
     */
    private var mHandler = Handler(Looper.getMainLooper())
    private lateinit var mInflater: LayoutInflater

    private lateinit var mOAUser: OAUser
    private lateinit var mViewKqInfoLayout: LinearLayout

    private lateinit var mViewLocationAddressTv: TextView
    private lateinit var mViewLocationDescribeTv: TextView
    private lateinit var mViewRefreshLocationImg: ImageView
    private lateinit var mRefreshAnimator: ObjectAnimator
    private var mAttendAddressStr: String? = null
    private var mAttendAddDescriptionStr: String? = null
    private lateinit var mViewAttendDkBtn: Button
    /**
     * Rebuilds the button text on each tick: "签到" on one line, then the current HH:mm:ss at 1.43
     * times the size.
     */
    private val mCountdownRunnable = object : Runnable {
        override fun run() {
            val dateStr = TimeUtils.getCurrentDate("HH:mm:ss")
            val sBuild = SpannableStringBuilder()
            SpannableUtils.appendStyledLn(sBuild, "签到")
            SpannableUtils.appendStyled(sBuild, dateStr, RelativeSizeSpan(1.43f))
            mViewAttendDkBtn.text = sBuild

            // Reposting itself keeps the tick going about once a second until onStop removes it.
            mHandler.postDelayed(this, 1000)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Kept so createKqItemView can inflate rows after the view exists.
        mInflater = inflater
        return inflater.inflate(R.layout.crm_signin_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before reqSignInInfo runs, because the request reads staffId from it.
        mOAUser = AppConfigClient.getAppConfigClient().oaUser
        mViewKqInfoLayout = ViewUtils.findView(view, R.id.crm_signin_kq_info_layout)
        val layoutUserImageView = view.findViewById<ImageView>(R.id.crm_signin_user_header_img)
        val layoutUserNameTv = view.findViewById<TextView>(R.id.crm_signin_user_name_tv)
        val layoutUserDeptTv = view.findViewById<TextView>(R.id.crm_signin_user_dept_tv)
        val layoutDateTv = view.findViewById<TextView>(R.id.crm_signin_date_tv)
        mViewAttendDkBtn = ViewUtils.findViewAndClick(view, R.id.crm_signin_dk_btn, this)

        mViewLocationAddressTv = view.findViewById(R.id.crm_signin_location_add_tv)
        mViewLocationDescribeTv = view.findViewById(R.id.crm_signin_location_desc_tv)
        mViewRefreshLocationImg = ViewUtils.findViewAndClick(view, R.id.crm_signin_location_refresh_img, this)
        // Spins the refresh icon a full turn every 1000 ms and repeats without end until
        // handleLocationChange cancels it.
        mRefreshAnimator = ObjectAnimator.ofFloat(mViewRefreshLocationImg, "rotation", 0f, 360f)
        mRefreshAnimator.interpolator = LinearInterpolator()
        mRefreshAnimator.repeatCount = ObjectAnimator.INFINITE
        mRefreshAnimator.repeatMode = ObjectAnimator.RESTART
        mRefreshAnimator.duration = 1000

        layoutUserNameTv.text = mOAUser.userName
        layoutUserDeptTv.text = mOAUser.deptName
        layoutDateTv.text = TimeUtils.getCurrentDate("yyyy.MM.dd")
        UserHeadPortraitLoader.getInstance().loadHeadPicture(layoutUserImageView, mOAUser.imageUrl, mOAUser.userName)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The record load waits until the cookie callback fires, and it runs whether the result is
        // true or false.
        WebCookieManager.getInstance().subscribeCookieCallbackOnce(object : ICookieListener {
            override fun onFinish4SettingCookie(result: Boolean) {
                // Schedules reqSignInInfo 10 ms after the cookie callback.
                postDelay(object : Runnable {
                    override fun run() {
                        reqSignInInfo()
                    }
                }, 10)
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // The first tick comes after 200 ms, then the runnable repeats every second.
        mHandler.postDelayed(mCountdownRunnable, 200)
        // Every onStart refreshes the location through the same branch as tapping the refresh
        // icon.
        onRefreshLocation()
    }

    override fun onStop() {
        super.onStop()
        // Without this the handler keeps reposting the tick while the fragment is stopped.
        mHandler.removeCallbacks(mCountdownRunnable)
    }

    private fun onRefreshLocation() {
        this.onClick(mViewRefreshLocationImg)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.crm_signin_dk_btn) {
            reqSignIn()
        } else if (v.id == R.id.crm_signin_location_refresh_img) {
            requestLocation()
            // The check stops a second tap from restarting the rotation from 0 while it is already
            // spinning.
            if (!mRefreshAnimator.isRunning) mRefreshAnimator.start()
            // This placeholder stays until handleLocationChange or a reverse-geocode result
            // replaces it.
            mViewLocationAddressTv.text = getString(R.string.work_attend_wait_for_location_txt)
            mViewLocationDescribeTv.text = ""
            mViewLocationDescribeTv.visibility = View.GONE
        }
    }

    /**
     * Asks for the sign-ins of the current staff member over a one-day range, with begin_date and
     * end_date both set to today's yyyy-MM-dd. It then adds one row per parsed record to
     * mViewKqInfoLayout.
     */
    fun reqSignInInfo() {
        showLoadingDialog()
        // Old rows are cleared before the request, so a failed or empty response leaves the list
        // empty rather than stale.
        mViewKqInfoLayout.removeAllViews()
        val nowDateStr = TimeUtils.getCurrentDate("yyyy-MM-dd")
        val builder = HttpRequest.Builder("/redapi/sp/tech/redteams/signin/list.mob")
        builder.setMethod(0)
        builder.addParams("begin_date", nowDateStr)
        builder.addParams("end_date", nowDateStr)
        builder.addParams("staff_id", mOAUser.staffId)
        MHttpClient.requestFastDev(context, builder, object : IHttpRespListener {
            override fun onSuccess(resultJsonStr: String) {
                dissLoadingDialog()
                // 解析数据结构
                val resultJson = JsonUtils.toJson(resultJsonStr)
                // If the "data" object is missing, the method stops and the cleared list stays
                // empty.
                val dataJson = resultJson!!.optJSONObject("data") ?: return
                val datesArray = dataJson.optJSONArray("list")
                // A missing or zero-length "list" also leaves the list empty.
                if (null == datesArray || 0 == datesArray.length()) {
                    return
                }

                val itemCount = datesArray.length()
                for (i in 0 until itemCount) {
                    val dataJsonItem = datesArray.optJSONObject(i)
                    val itemBean = GsonUtils.fromJson(dataJsonItem.toString(), CrmSignInInfoBean::class.java)
                    // Records that Gson cannot map to CrmSignInInfoBean are skipped, so the other
                    // rows still show.
                    if (null == itemBean) {
                        continue
                    }

                    val itemParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    // A 2 px top margin separates consecutive rows.
                    itemParam.setMargins(0, 2, 0, 0)
                    mViewKqInfoLayout.addView(createKqItemView(itemBean), itemParam)
                }
            }

            override fun onError(error: RsHttpError) {
                // On error only the loading dialog is hidden, and no message is shown.
                dissLoadingDialog()
            }
        })
    }

    /**
     * Builds a two-line row. The first line is the sign time, "已签到", two tabs and the customer
     * name, in bold at 1.1 times the size in dark gray. The second line is the address in mid
     * gray. The row is inflated with a null parent, so its layout params come from the addView
     * call in reqSignInInfo.
     */
    private fun createKqItemView(data: CrmSignInInfoBean): View {
        val layout = mInflater.inflate(R.layout.crm_signin_info_list_item_layout, null)
        val layoutListItemTv = layout.findViewById<TextView>(R.id.crm_signin_info_list_item_content_tv)
        val signTime = TimeUtils.subHMSString(data.sign_time)
        val sBuild = SpannableStringBuilder()
        SpannableUtils.appendStyledLn(sBuild, signTime + "已签到" + "\t\t" + data.customer_name, RelativeSizeSpan(1.1f), StyleSpan(Typeface.BOLD),
                ForegroundColorSpan(resources.getColor(R.color.default_gray_dark)))
        SpannableUtils.appendStyled(sBuild, data.address, ForegroundColorSpan(resources.getColor(R.color.default_gray_mid)))
        layoutListItemTv.text = sBuild
        return layout
    }

    private fun reqSignIn() {
        val longitude = mLongitude
        val latitude = mLatitude
        // If either inherited coordinate still equals -1.0, the user gets the waiting-for-location
        // notice and no dialog opens.
        if (-1.0 == longitude || -1.0 == latitude) {
            showNotifyDialog(R.string.work_attend_wait_for_location_txt, true, null)
            return
        }
        // Double.MIN_VALUE or exactly 0.0 on either axis shows the location-error notice instead.
        if (Double.MIN_VALUE == longitude || Double.MIN_VALUE == latitude || 0.0 == longitude || 0.0 == latitude) {
            showNotifyDialog(R.string.home_attend_location_error_txt, true, null)
            return
        }

        // The customer dialog receives the coordinates and the current address in its arguments.
        val dialogFragment = CrmCustomerListDialogFragment()
        dialogFragment.setDialogClickListener(object : IDialogClickListener {
            override fun onConfirmBtnClickByDialog(dialog: Dialog?) {
                showNotifyDialog("签到成功", true, null)
                // After a confirmed sign-in the list is reloaded so the new record appears.
                reqSignInInfo()
            }

            override fun onCancelBtnClickByDialog(dialog: Dialog?) {
            }
        })

        val bundle = Bundle()
        bundle.putDouble("longitude", longitude)
        bundle.putDouble("latitude", latitude)
        bundle.putString("address", mLocationActualAddressStr)
        dialogFragment.arguments = bundle
        dialogFragment.show(childFragmentManager, "CrmCustomerListDialogFragment")
    }

    /**
     * Stops the spinner and copies the inherited address strings into this fragment's fields.
     */
    override fun handleLocationChange() {
        super.handleLocationChange()

        mRefreshAnimator.cancel()
        mAttendAddressStr = mLocationActualAddressStr
        mAttendAddDescriptionStr = mLocationActualAddDescStr
        // The upper text view gets the description and the lower one gets the full address, the
        // same placement the reverse-geocode branch uses.
        mViewLocationAddressTv.text = mAttendAddDescriptionStr
        mViewLocationDescribeTv.text = mAttendAddressStr
        mViewLocationDescribeTv.visibility = View.VISIBLE
    }


    /**
     * Fills the address only while mAttendAddressStr is empty, so it never overwrites text set by
     * handleLocationChange. A null result or any error other than NO_ERROR is logged and ignored,
     * and this path does not stop the spinner.
     */
    override fun onGetReverseGeoCodeResult(reverseGeoCodeResult: ReverseGeoCodeResult?) {
        super.onGetReverseGeoCodeResult(reverseGeoCodeResult)
        if (null == reverseGeoCodeResult || SearchResult.ERRORNO.NO_ERROR != reverseGeoCodeResult.error) {
            RsLog.d("onGetReverseGeoCodeResult. 结果异常.")
            return
        }
        if (TextUtils.isEmpty(mAttendAddressStr)) {
            mAttendAddressStr = reverseGeoCodeResult.address
            mAttendAddDescriptionStr = reverseGeoCodeResult.sematicDescription
            mViewLocationDescribeTv.text = mAttendAddressStr
            mViewLocationAddressTv.text = mAttendAddDescriptionStr
        }
    }

}
