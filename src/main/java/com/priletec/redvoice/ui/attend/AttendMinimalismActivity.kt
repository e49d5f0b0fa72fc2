/*
 * Runs an attendance clock-in screen that shows the user, today's date, a ticking clock on the
 * punch button, the current location and the punches already recorded on this device today.
 * RsLocationClient reports fixes to onLocationChange, which fills the coordinate, address and
 * place-name fields and asks for a reverse geocode. onGetReverseGeoCodeResult fills the address
 * and place name only when the fix left the address empty. A button press hands the punch to
 * AttendDkNewController, which reads position through the ...4AttendDk getters and answers through
 * onSuccess4AttendDk, onFail4AttendDk or onError4AttendDk. A successful punch is appended to a
 * JSON array in RsDataStorage and the punch list is rebuilt from it.
 */
package com.priletec.redvoice.ui.attend

import android.Manifest
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.baidu.location.BDLocation
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.priletec.redvoice.R
import com.priletec.redvoice.module.i18n.I18nUtils
import com.priletec.redvoice.ui.attend.bean.AttendMinimalismItemBean
import com.priletec.redvoice.ui.attend.controller.AttendDkNewController
import com.priletec.redvoice.ui.attend.view.AttendMainDkResultDialog
import com.priletec.redvoice.ui.attend.view.IAttendDkView
import com.priletec.redvoice.ui.base.RTTitleBarBaseActivity
import com.priletec.redvoice.utils.AppConfigClient
import com.priletec.redvoice.utils.TimeUtils
import com.priletec.redvoice.utils.UserHeadPortraitLoader
import com.priletec.rsbaselib.utils.PublicUtils
import com.dorlevik.baidu.lbs.RsGeoCodeResultListener
import com.dorlevik.baidu.lbs.RsLocationChangeListener
import com.dorlevik.baidu.lbs.RsLocationClient
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.module.datastorage.RsDataStorage
import com.dorlevik.rssdk.utils.JsonUtils
import com.dorlevik.rssdk.utils.SpannableUtils
import com.dorlevik.rssdk.utils.ViewUtils

import java.util.ArrayList
import java.util.Calendar

import org.json.JSONArray
import org.json.JSONObject

/**
 * The activity is its own click, location, geocode and punch-view listener, so every callback
 * reads and writes the same fields below.
 */
class AttendMinimalismActivity : RTTitleBarBaseActivity(), View.OnClickListener,
    RsGeoCodeResultListener, RsLocationChangeListener, IAttendDkView {

    private var mAttendDkController: AttendDkNewController? = null

    private lateinit var mRsDataStorage:RsDataStorage

    private lateinit var mViewAttendDkBtn: Button
    /**
     * Main-looper handler that drives the clock; it is set to null in onDestroy, after onStop has
     * already removed the clock callback.
     */
    private var mHandler: Handler? = Handler(Looper.getMainLooper())
    private lateinit var mViewDkTimesTv: TextView
    private lateinit var mViewKqInfoLayout: LinearLayout
    private lateinit var mViewLocationAddressTv: TextView
    private lateinit var mViewBanciInfoLayout: RelativeLayout

    /**
     * -1.0 in both coordinates means no fix yet; cleanLocationInfo restores this before each
     * locating attempt, and the controller reads these values as they stand.
     */
    private var mLatitude: Double = -1.0
    private var mLongitude: Double = -1.0
    /**
     * Full address shown under the button; the controller receives it both as the address and as
     * the actual address.
     */
    private var mLocationAddStr: String? = null
    /**
     * Place name; once set it survives later periodic fixes until cleanLocationInfo clears it.
     */
    private var mLocationDescribeStr: String? = null
    /**
     * Keeps the last non-empty province; cleanLocationInfo does not reset it.
     */
    private var mLocationProvinceStr = ""

    /**
     * Each run writes the clock-in label on one line and the current HH:mm:ss, enlarged 1.43x,
     * below it, then reposts itself one second later, so it ticks until onStop removes it.
     */
    private var mCountdownRunnable: Runnable = object : Runnable {
        override fun run() {
            val currentCountdownLongStr =
                TimeUtils.timestampToDateStr(System.currentTimeMillis(), "HH:mm:ss")
            val spannableStringBuilder = SpannableStringBuilder()
            SpannableUtils.appendStyledLn(spannableStringBuilder, I18nUtils.getString(R.string.work_attend_main_dk_clock_in))
            SpannableUtils.appendStyled(spannableStringBuilder, currentCountdownLongStr, RelativeSizeSpan(1.43f))
            mViewAttendDkBtn.text = spannableStringBuilder
            mHandler!!.postDelayed(this, 1000)
        }
    }

    private var mRsLocationClient: RsLocationClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.attend_minimalism_activity)

        // Fixes go to onLocationChange, with a scan span of 10 * 1000 = 10,000.
        mRsLocationClient =
            RsLocationClient.Builder(applicationContext).locationChangeListener(this)
                .scanSpan(10 * 1000).build()
        // Reverse geocode results from this client arrive in onGetReverseGeoCodeResult.
        mRsLocationClient!!.setGeoCoderResultListener(this)

        // The activity is passed both as the context and as the IAttendDkView the controller reads
        // position from and reports results to.
        mAttendDkController = AttendDkNewController(this, this, true)
        // Namespace holding "dk_info" (JSON array of today's punches) and "dk_timestamp" (time of
        // the last saved punch).
        mRsDataStorage=RsDataStorage("attend_minimalism")

        val userHeaderImg = findViewById<ImageView>(R.id.attend_minimalism_user_header_img)
        val userNameTv = findViewById<TextView>(R.id.attend_minimalism_user_name_tv)
        val userDeptTv = findViewById<TextView>(R.id.attend_minimalism_user_dept_tv)
        val dateTv = findViewById<TextView>(R.id.attend_minimalism_date_tv)

        val  oaUser = AppConfigClient.getAppConfigClient().oaUser
        userNameTv.text = oaUser.userName
        userDeptTv.text = oaUser.deptName
        dateTv.text = TimeUtils.getCurrentDate("yyyy.MM.dd")

        UserHeadPortraitLoader.getInstance().loadHeadPicture(userHeaderImg, oaUser.imageUrl, oaUser.userName)

        mViewBanciInfoLayout = findViewById(R.id.attend_minimalism_banci_info_layout)
        mViewDkTimesTv = findViewById(R.id.attend_minimalism_dk_times_tv)
        mViewKqInfoLayout = findViewById(R.id.attend_minimalism_kq_info_layout)
        mViewLocationAddressTv = findViewById(R.id.attend_minimalism_location_add_tv)

        // findViewAndClick registers this activity as the listener; onClick tells the button and
        // the refresh text apart by id.
        mViewAttendDkBtn = ViewUtils.findViewAndClick(this, R.id.attend_minimalism_dk_btn, this) as Button

        val refreshLoctionTv = ViewUtils.findViewAndClick(this, R.id.attend_minimalism_refresh_location_tv, this) as TextView

        val dkTipTv = findViewById<TextView>(R.id.attend_minimalism_dk_tip_tv)

        dkTipTv.text = I18nUtils.getString(R.string.work_attend_minimalism_dk_info)
        refreshLoctionTv.text =
            I18nUtils.getString(R.string.work_attend_minimalism_refresh_location)

        // Builds the list from stored punches before any location arrives.
        buildDkInfoLayout()

        startLocation()
    }

    /**
     * Writes the header as a gray "clocked in:" label followed by a blue count with its unit, then
     * adds one item view per punch in the order getDkInfo returns them.
     */
    private fun buildDkInfoLayout() {
        val dkInfoList = getDkInfo()

        val spannableStringBuilder = SpannableStringBuilder()
        val todayClockedInLabelStr =
            I18nUtils.getString(R.string.work_attend_main_dk_clocked_in) + "："
        val dkTimesStr =
            "${dkInfoList.size}${I18nUtils.getString(R.string.work_attend_main_status_unit_ci)}"
        SpannableUtils.appendStyled(
            spannableStringBuilder,
            todayClockedInLabelStr,
            ForegroundColorSpan(resources.getColor(R.color.default_gray_mid_66))
        )
        SpannableUtils.appendStyled(
            spannableStringBuilder,
            dkTimesStr,
            ForegroundColorSpan(resources.getColor(R.color.base_blue))
        )
        mViewDkTimesTv.text = spannableStringBuilder

        val sizeParent = PublicUtils.getScreenInformation(this)

        // Five times the rs_media dimension; for example, 16 px gives 80 px.
        val margin = resources.getDimensionPixelOffset(R.dimen.rs_media) * 2.5 * 2

        // margin is a Double, so the division is fractional and is truncated at toInt below; with
        // a first screen value of 1080 and a margin of 80, (1080 - 80) / 5 * 3 = 600 px, three
        // fifths of the remaining width.
        val itemWidth = (sizeParent[0] - margin) / 5 * 3

        // Clears earlier items so a rebuild after a punch does not duplicate them.
        mViewKqInfoLayout.removeAllViews()

        var i = 0
        val cnt = dkInfoList.size
        while (i < cnt) {
            val dkItemView: View = createKqItemView(dkInfoList[i], i, itemWidth.toInt())
            mViewKqInfoLayout.addView(dkItemView)

            i++
        }
    }

    /**
     * Shows the punch time as HH:mm and prefixes the address with the place name when there is
     * one, e.g. place "Gate A" and address "No. 1 Road" give "Gate A-No. 1 Road". The view is
     * inflated with no parent, so its width is set here; every item after the first gets a 16 px
     * left margin.
     */
    private fun createKqItemView(dkInfo: AttendMinimalismItemBean, i: Int, itemWidth: Int): View {
        val inflater = LayoutInflater.from(this)
        val dkItemView = inflater.inflate(R.layout.attend_minimalism_dk_item_layout, null)

        val dkTimeTv = dkItemView.findViewById<TextView>(R.id.attend_minimalism_dk_item_time_tv)
        val attendLocationAddTv =
            dkItemView.findViewById<TextView>(R.id.attend_minimalism_dk_item_address_tv)

        dkTimeTv.text = TimeUtils.timestampToDateStr(dkInfo.timestamp, "HH:mm")
        var address = dkInfo.address
        if (!TextUtils.isEmpty(dkInfo.locationDescribe)) {
            address = "${dkInfo.locationDescribe}-${address}"
        }
        attendLocationAddTv.text = address

        val layoutParam = LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        dkItemView.layoutParams = layoutParam
        if (i != 0) {
            layoutParam.setMargins(16, 0, 0, 0)
            dkItemView.layoutParams = layoutParam
        }

        return dkItemView
    }

    /**
     * Clears the previous fix first, so coordinates from an earlier attempt are not submitted, and
     * shows the waiting text.
     */
    private fun startLocation() {
        cleanLocationInfo()

        mViewLocationAddressTv.text = I18nUtils.getString(R.string.work_attend_wait_for_location_txt)

        // If requestPermission returns false, locating stops here; request code 1001 is matched in
        // resultForRequestPermissions, which calls this method again when permission is granted.
        if (!requestPermission(
                arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ), 1001
            )
        ) {
            return
        }
        RsLog.d("startLocation....")
        mRsLocationClient!!.restart()
    }

    override fun onClick(v: View) {
        if (R.id.attend_minimalism_dk_btn == v.id) {
            RsLog.d("开始打卡...")
            mAttendDkController!!.startHttpRequest()
        } else if (R.id.attend_minimalism_refresh_location_tv == v.id) {
            startLocation()
        }
    }

    /**
     * When permission is denied, a dialog asks the user to grant location access by hand.
     */
    override fun resultForRequestPermissions(requestCode: Int, hasPermission: Boolean) {
        super.resultForRequestPermissions(requestCode, hasPermission)
        if (requestCode == 1001) {
            if (hasPermission) {
                startLocation()
            } else {
                RsLog.d("granted permission.")
                showManualPermissionDialog(R.string.work_attend_location_permisssion_txt)
            }
        }
    }


    /**
     * On each fix, the coordinates and address are always replaced. The place name is taken from
     * the first POI only while mLocationDescribeStr is empty, and falls back to the location's own
     * description. The fix then asks for a reverse geocode.
     */
    override fun onLocationChange(location: BDLocation) {
        mLatitude = location.latitude
        mLongitude = location.longitude
        val locationProvincel = location.province
        if (!locationProvincel.isNullOrEmpty()) {
            mLocationProvinceStr = locationProvincel
        }
        mLocationAddStr = location.addrStr
        RsLog.d("location.getLatitude() = ${location.latitude}")
        RsLog.d("location.getLongitude() = ${location.longitude}")
        RsLog.d("location.getAddrStr() = ${location.addrStr}")
        RsLog.d("location.getLocationDescribe() = ${location.locationDescribe}")
        if (location.poiList != null && location.poiList.size > 0) {
            for (poi in location.poiList) {
                RsLog.d(
                    String.format(
                        "poi.getName()=%s, poi.getAddr()=%s",
                        poi.name,
                        poi.addr
                    )
                )

                // When a place name is already held from an earlier fix, the remaining POIs are
                // only logged and the old name is kept.
                if (!TextUtils.isEmpty(mLocationDescribeStr)) {
                    continue
                }

                mLocationDescribeStr = poi.name
                break
            }
        }
        if (TextUtils.isEmpty(mLocationDescribeStr)) {
            mLocationDescribeStr = location.locationDescribe
        }

        // A reverse geocode is requested on every fix, but its result is used only when this fix
        // gave no address.
        val ptCenter = LatLng(location.latitude, location.longitude)
        // 反Geo搜索
        mRsLocationClient!!.reverseGeoCode(ReverseGeoCodeOption().location(ptCenter))

        if (TextUtils.isEmpty(mLocationAddStr)) {
            dissLoadingDialog()
        }

        mViewLocationAddressTv.text = mLocationAddStr
    }

    override fun onGetGeoCodeResult(geoCodeResult: GeoCodeResult?) {
    }

    /**
     * Ignores null or failed results; the POI loop only logs.
     */
    override fun onGetReverseGeoCodeResult(reverseGeoCodeResult: ReverseGeoCodeResult?) {
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            return
        }
        RsLog.d("reverseGeoCodeResult.getAddress() = ${reverseGeoCodeResult.address}")
        RsLog.d("reverseGeoCodeResult.getSematicDescription() = ${reverseGeoCodeResult.sematicDescription}")
        if (reverseGeoCodeResult.poiList != null) {
            for (info in reverseGeoCodeResult.poiList) {
                RsLog.d(
                    String.format(
                        "poi.getName()=%s, poi.getAddress()=%s, poi.getDirection()=%s, poi.getLocation()=%s",
                        info.name,
                        info.address,
                        info.direction,
                        info.location.toString()
                    )
                )
            }
        }

        // Fills the address and replaces the place name with the semantic description only when
        // the location callback left the address empty.
        if (TextUtils.isEmpty(mLocationAddStr)) {
            mLocationAddStr = reverseGeoCodeResult.address

            RsLog.d("mLocationAddStr = $mLocationAddStr")

            mLocationDescribeStr = reverseGeoCodeResult.sematicDescription

            mViewLocationAddressTv.text = mLocationAddStr
        }
    }

    /**
     * Province is left as is, so the last known value still goes to the controller.
     */
    private fun cleanLocationInfo() {
        mLatitude = -1.0
        mLongitude = -1.0
        mLocationAddStr = null
        mLocationDescribeStr = null
    }

    /**
     * Restarts locating and starts the clock one second later; onStop removes the callback, so the
     * clock never ticks while the screen is stopped and no second copy is queued.
     */
    override fun onStart() {
        super.onStart()
        startLocation()
        mHandler!!.postDelayed(mCountdownRunnable, 1000)
    }

    override fun onStop() {
        super.onStop()
        mHandler!!.removeCallbacks(mCountdownRunnable)
    }

    /**
     * The pending punch request is stopped before the activity is torn down, and the location
     * client is destroyed.
     */
    override fun onDestroy() {
        mAttendDkController?.stopHttpRequest()
        super.onDestroy()
        mHandler = null
        mRsLocationClient?.destroy()
        mRsLocationClient = null
    }

    /**
     * The controller reads these getters at request time, so without a fix it gets -1.0
     * coordinates and null address strings.
     */
    override fun getLongitude4AttendDk(): Double = mLongitude

    override fun getLatitude4AttendDk(): Double = mLatitude

    /**
     * Coordinate type is fixed at 0.
     */
    override fun getCoordinateType4AttendDk(): Int = 0

    override fun getLocationProvinceStr4AttendDk(): String = mLocationProvinceStr

    override fun getLocationAddress4AttendDk(): String? = mLocationAddStr

    override fun getLocationAddrName4AttendDk(): String? = mLocationDescribeStr

    override fun getLocationActualAddress4AttendDk(): String? = mLocationAddStr

    /**
     * No initial attendance info is supplied, and local time is always reported as synced.
     */
    override fun getKqInitInfo4AttendDk(): Nothing? = null

    override fun isLocalTimeSync4AttendDk(): Boolean = true

    /**
     * Shows the server's status and message, then saves the punch and rebuilds the list, so the
     * count goes up by one.
     */
    override fun onSuccess4AttendDk(resultStatus: String, result: String, kqId: String?) {
        dissLoadingDialog()

        showDkResultDialog(resultStatus, result)

        saveDkInfo()
        buildDkInfoLayout()
    }

    /**
     * A failure is shown with status "2"; the server message is passed through unchanged.
     */
    override fun onFail4AttendDk(result: String, kqId: String?) {
        dissLoadingDialog()

        showDkResultDialog("2", result)
    }

    /**
     * An error with an empty or null message closes the loading dialog without showing anything;
     * otherwise it is shown with status "3".
     */
    override fun onError4AttendDk(errorStr: String?) {
        dissLoadingDialog()
        if (errorStr.isNullOrEmpty()) {
            return
        }
        showDkResultDialog("3", errorStr)
    }

    private fun showDkResultDialog(resultStatus: String, msgStr: String) {
        val dialog = AttendMainDkResultDialog(this, true)
        dialog.show(resultStatus, msgStr)
    }

    /**
     * Reads today's array, or starts an empty one, and appends time, address, place name,
     * longitude and latitude. It then stores the array and sets "dk_timestamp" to now. For
     * example, punches at 09:00 and 18:00 leave a two-item array and a timestamp of 18:00.
     */
    private fun saveDkInfo() {
        val dateArrayStr = mRsDataStorage.decodeString("dk_info")
        var dateArray:JSONArray? = if(TextUtils.isEmpty(dateArrayStr)){
            JSONArray()
        }else{
            JSONArray(dateArrayStr)
        }
        val dkInfoObject=JSONObject()
        JsonUtils.optPut(dkInfoObject, "dk_time", System.currentTimeMillis())
        JsonUtils.optPut(dkInfoObject, "address", mLocationAddStr)
        JsonUtils.optPut(dkInfoObject, "locationDescribe", mLocationDescribeStr)
        JsonUtils.optPut(dkInfoObject, "longitude", mLongitude)
        JsonUtils.optPut(dkInfoObject, "latitude", mLatitude)
        dateArray?.put(dkInfoObject)
        mRsDataStorage.encode("dk_info", dateArray?.toString())
        mRsDataStorage.encode("dk_timestamp", System.currentTimeMillis())
    }
    /**
     * The punches are treated as today's only when "dk_timestamp" has the same year, month and day
     * as now in the default calendar; otherwise "dk_info" is deleted and an empty list is
     * returned.
     */
    private fun getDkInfo(): ArrayList<AttendMinimalismItemBean> {
        val dkItemBeanList = ArrayList<AttendMinimalismItemBean>()
        val dkTimestamp = mRsDataStorage.decodeLong("dk_timestamp")
        val todayCalendar = Calendar.getInstance()
        val dkCalendar = Calendar.getInstance()
        dkCalendar.timeInMillis = dkTimestamp

        val isToday =
            todayCalendar.get(Calendar.YEAR) == dkCalendar.get(Calendar.YEAR) && todayCalendar.get(
                Calendar.MONTH
            ) == dkCalendar.get(Calendar.MONTH) && todayCalendar.get(Calendar.DAY_OF_MONTH) == dkCalendar.get(
                Calendar.DAY_OF_MONTH
            )
        if (!isToday) {
            mRsDataStorage.removeValueForKey("dk_info")
            return dkItemBeanList
        }
        val dateArrayStr = mRsDataStorage.decodeString("dk_info")
        var dateArray:JSONArray? = if(TextUtils.isEmpty(dateArrayStr)){
            JSONArray()
        }else{
            JSONArray(dateArrayStr)
        }

        // Walks the array from last to first, so the newest punch comes first: stored [09:00,
        // 18:00] gives [18:00, 09:00]. Longitude and latitude are stored but not read back here.
        for (i in (dateArray?.length()!! - 1) downTo 0) {
            val bean = AttendMinimalismItemBean()
            val jsonObject = dateArray.optJSONObject(i)
            bean.timestamp = jsonObject.optLong("dk_time")
            bean.address = jsonObject.optString("address")
            bean.locationDescribe = jsonObject.optString("locationDescribe")
            dkItemBeanList.add(bean)
        }
        return dkItemBeanList
    }
}
