/*
 * Runs the clock-in screen. It shows the user, today's shift records and the current position,
 * checks Wi-Fi and location against the attendance ranges, and leaves the punch itself to
 * AttendDkNewController. The controller reads its inputs back through the IAttendDkView getters.
 * Setup happens in three steps: onViewCreated binds the views, onActivityCreated builds the
 * controller and the more-places dialog and loads the attendance setup, and onStart starts the
 * server-time heartbeat, refreshes the location and watches connectivity. Location updates and
 * manually picked places run checkKqRange, which updates the hint rows and the punch button's
 * look. A one-second runnable on the main-thread handler advances mServeTimestamp and redraws the
 * button clock, and each punch result reloads the setup and opens a result or remark dialog.
 */
package com.priletec.redvoice.ui.attend.fragment

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.priletec.redvoice.R
import com.priletec.redvoice.http.MHttpClient
import com.priletec.redvoice.module.i18n.I18nUtils
import com.priletec.redvoice.ui.attend.AttendLocalRecordsActivity
import com.priletec.redvoice.ui.attend.AttendMainKqCensusActivity
import com.priletec.redvoice.ui.attend.view.AttendMainDkResultDialog
import com.priletec.redvoice.ui.attend.view.IAttendDKMainCallBack
import com.priletec.redvoice.ui.attend.view.IAttendDkView
import com.priletec.redvoice.ui.login.OAUser
import com.priletec.redvoice.utils.AppConfigClient
import com.priletec.redvoice.utils.DeviceInfo
import com.priletec.redvoice.utils.TimeUtils
import com.priletec.redvoice.utils.UserHeadPortraitLoader
import com.priletec.rsbaselib.http.IHttpRespListener
import com.priletec.rsbaselib.utils.AppContext
import com.priletec.rsbaselib.utils.PublicUtils
import com.priletec.rsbaselib.view.dialog.IDialogClickListener
import com.nineoldandroids.animation.ObjectAnimator
import com.nineoldandroids.animation.ValueAnimator
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.HttpRequest
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.module.asynctask.AsyncTaskCallableImp
import com.dorlevik.rssdk.module.asynctask.AsyncTaskUtils
import com.dorlevik.rssdk.utils.EXTRA
import com.dorlevik.rssdk.utils.GsonUtils
import com.dorlevik.rssdk.utils.JsonUtils
import com.dorlevik.rssdk.utils.SpannableUtils
import com.dorlevik.rssdk.utils.ViewUtils

import kotlin.math.abs

class AttendMainDkFragment : AttendBaseLocationFragment(), IAttendDkView, View.OnClickListener, IAttendDKMainCallBack {

    /**
     * Set only when the hosting activity implements this callback. When it is null, tapping the
     * date starts the census activity directly, and punch results skip refreshing the host's
     * record list.
     */
    private var mIAttendDakaMainActivityCallback: com.priletec.redvoice.ui.attend.view.IAttendDakaMainActivityCallback? = null
    internal var isOpenOutDaka = false // 是否显示异地打卡
    /**
     * Created in onActivityCreated. It receives address updates, nearby POI lists and the
     * one-second tick, and reports a manually picked place back through onLocationCallBack.
     */
    private var mMoreLocationAddDialog: com.priletec.redvoice.ui.attend.view.AttendDakaMoreLocationAddDialog? = null
    private var mInflater: LayoutInflater? = null

    /**
     * Created in onActivityCreated, so it is null before then. Every use in this class checks for
     * null or uses a safe call first.
     */
    private var mAttendDkController: com.priletec.redvoice.ui.attend.controller.AttendDkNewController? = null
    /**
     * Replaced on each successful setup response. It is null until the first response arrives or
     * when parsing yields null, and checkKqRange treats null as having no ranges to check.
     */
    internal var mAttendKqInitBean: com.priletec.redvoice.ui.attend.bean.AttendKqInitBean? = null

    /**
     * 打卡时提交的地理位置信息，同时显示在页面上
     */
    internal var mAttendAddressStr: String? = null

    /**
     * 用于显示在页面，与考勤对应的范围是一致的地理位置，需要与考勤的经纬度向对应
     */
    internal var mKqAddreessNameStr: String? = null

    private lateinit var mViewTitleBarRightTv: TextView // 打卡日志按钮
    private lateinit var mViewNetworkBar: RelativeLayout
    private lateinit var mViewNetworkInfoText: TextView
    private lateinit var mViewTopDateInfoTv: TextView
    private lateinit var mViewBanciInfoLayout: RelativeLayout
    private lateinit var mViewBanciNameTv: TextView
    private lateinit var mViewKqInfoLayout: LinearLayout
    private lateinit var mViewLocationAddressNameTv: TextView
    private lateinit var mViewLocationAddressTv: TextView
    private lateinit var mViewRefreshLocationImg: ImageView
    /**
     * These three are internal rather than private, so code in this module, not only this class,
     * can change the range hints and the punch button.
     */
    internal lateinit var mViewKqWifiRangeRemindTv: TextView
    internal lateinit var mViewKqRangeRemindTv: TextView
    internal lateinit var mViewAttendDkBtn: Button

    private lateinit var mOAUser: OAUser
    /**
     * Root id read from app config in onViewCreated. The value "zyfd" switches on different
     * behaviour in getLocationClientOptionScanSpan, requestHeartbeat and onLocationCallBack.
     */
    internal var mRootId: String? = null
    /**
     * Created on the first onStart and reused afterwards. It is registered in each onStart and
     * unregistered in each onStop.
     */
    private var mLocationReceiver: AttendLocationReceiver? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host may not implement the callback, in which case the field stays null and the
        // fallbacks elsewhere apply.
        if (context is com.priletec.redvoice.ui.attend.view.IAttendDakaMainActivityCallback) {
            this.mIAttendDakaMainActivityCallback = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Kept for createKqItemView, which inflates one row per shift record outside this
        // callback.
        mInflater = inflater
        return inflater.inflate(R.layout.attend_dk_main_fragment, container, false)
    }

    /**
     * Spins the refresh icon while a location request is pending. It is started from the refresh
     * tap and cancelled in handleLocationChange.
     */
    private lateinit var mRefreshAnimator: ObjectAnimator
    /**
     * Last device status, set by updateDeviceStatus or by the reverse-geocode address check. It
     * decides what a tap on the status bar opens, and NET_DISABLE blocks the punch button.
     */
    private var mDeviceStatus = DeviceInfo.DeviceStatus.STATUS_OK

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mRootId = AppConfigClient.Companion.appConfigClient.getRootId()
        mOAUser = AppConfigClient.Companion.appConfigClient.oAUser
        var title: String? = null
        var isEhrHome = false
        // The ehr_home flag hides the back button, and ehr_toolbar_title replaces the default
        // title. Without arguments, the back button shows and the default title is used.
        val bundle = arguments
        if (bundle != null) {
            isEhrHome = bundle.getBoolean("ehr_home", false)
            title = bundle.getString("ehr_toolbar_title")
        }
        val leftLayout = view.findViewById<LinearLayout>(R.id.rs_base_titlebar_left_layout)
        leftLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                activity?.finish()
            }
        })
        leftLayout.setVisibility(if (isEhrHome) View.GONE else View.VISIBLE)

        val content = if (TextUtils.isEmpty(title)) {
            this.getString(R.string.activity_title_attend_daka_main)
        } else {
            title
        }
        val contentTV = view.findViewById<TextView>(R.id.rs_base_titlebar_content_tv)
        contentTV.setText(I18nUtils.getMenuString(content))

        mViewTitleBarRightTv = view.findViewById(R.id.rs_base_titlebar_right_tv)
        mViewTitleBarRightTv.setTextColor(resources.getColor(R.color.rs_white))
        resetKqLogMenu()

        mViewNetworkBar = ViewUtils.findView(view, R.id.device_info_view_layout) as RelativeLayout
        mViewNetworkInfoText = ViewUtils.findView(view, R.id.device_info_title_tv) as TextView

        // The bar's action follows the current status: network settings, location settings for
        // either provider status, a permission dialog, or a fresh location attempt after an
        // address error. STATUS_OK and any other status do nothing.
        mViewNetworkBar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (DeviceInfo.DeviceStatus.NET_DISABLE == mDeviceStatus) {
                    PublicUtils.goToNetSettings(activity)
                } else if (DeviceInfo.DeviceStatus.LOCATION_PROVIDER == mDeviceStatus) {
                    PublicUtils.goToGpsSettings(activity)
                } else if (DeviceInfo.DeviceStatus.NETWORK_PROVIDER == mDeviceStatus) {
                    PublicUtils.goToGpsSettings(activity)
                } else if (DeviceInfo.DeviceStatus.LOCATION_PERMISSION == mDeviceStatus) {
                    showManualPermissionDialog(R.string.work_attend_location_permisssion_txt)
                } else if (DeviceInfo.DeviceStatus.LOCATION_ERROE == mDeviceStatus) {
                    onRefreshLocation()
                }
            }
        })
        // Hidden until updateDeviceStatus or an empty reverse-geocoded address reports a problem.
        mViewNetworkBar.setVisibility(View.GONE)

        val headerView = view.findViewById<ImageView>(R.id.attend_dk_main_user_header_img)    // 头像
        val userNameTv = view.findViewById<TextView>(R.id.attend_dk_main_user_name_tv)
        val userDeptTv = view.findViewById<TextView>(R.id.attend_dk_main_user_dept_tv)
        // Tapping the date opens attendance statistics. showDkResultDialog reuses this by calling
        // onClick with this view.
        mViewTopDateInfoTv = ViewUtils.findViewAndClick(view, R.id.attend_dk_main_date_tv, this@AttendMainDkFragment) as TextView
        mViewBanciInfoLayout = view.findViewById<RelativeLayout>(R.id.attend_dk_main_banci_info_layout)
        mViewBanciNameTv = view.findViewById(R.id.attend_dk_main_banci_name_tv)
        mViewLocationAddressNameTv = view.findViewById(R.id.attend_dk_main_location_addr_name_tv)
        mViewLocationAddressTv = view.findViewById(R.id.attend_dk_main_location_address_tv)

        mViewRefreshLocationImg = ViewUtils.findViewAndClick(view, R.id.attend_dk_main_location_refresh_img, this@AttendMainDkFragment) as ImageView
        mViewKqWifiRangeRemindTv = ViewUtils.findView(view, R.id.attend_dk_main_kq_wifi_range_tv) as TextView
        mViewKqRangeRemindTv = ViewUtils.findView(view, R.id.attend_dk_main_kq_range_tv) as TextView
        mViewAttendDkBtn = ViewUtils.findViewAndClick(view, R.id.attend_dk_main_dk_btn, this@AttendMainDkFragment) as Button
        ViewUtils.findViewAndClick<View>(view, R.id.attend_dk_main_location_img, this@AttendMainDkFragment)
        ViewUtils.findViewAndClick<View>(view, R.id.attend_dk_main_location_address_layout, this@AttendMainDkFragment)
        mViewKqInfoLayout = ViewUtils.findView(view, R.id.attend_dk_main_kq_info_layout) as LinearLayout

        // One full turn per second at constant speed, repeated until cancelled.
        mRefreshAnimator = ObjectAnimator.ofFloat(mViewRefreshLocationImg, "rotation", 0f, 360f)
        mRefreshAnimator.setInterpolator(LinearInterpolator())
        mRefreshAnimator.setRepeatCount(ValueAnimator.INFINITE)
        mRefreshAnimator.setRepeatMode(ValueAnimator.RESTART)
        mRefreshAnimator.setDuration(1000L)

        // 数据填充
        mViewBanciInfoLayout.setVisibility(View.GONE)
        userNameTv.text = mOAUser.userName
        userDeptTv.text = mOAUser.deptName
        // Uses the device date, not the server time that drives the button clock.
        mViewTopDateInfoTv.text = TimeUtils.getCurrentDate("yyyy.MM.dd")

        UserHeadPortraitLoader.getInstance().loadHeadPicture(headerView, mOAUser.imageUrl, mOAUser.userName)
    }

    /**
     * Only a long press opens the local record list. A normal tap has no listener set here.
     */
    private fun resetKqLogMenu() {
        mViewTitleBarRightTv.setVisibility(View.VISIBLE)
        mViewTitleBarRightTv.text = I18nUtils.getString("打卡日志")
        mViewTitleBarRightTv.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                val intent = Intent(activity, AttendLocalRecordsActivity::class.java)
                startActivity(intent)
                return true
            }
        })
    }

    /**
     * Requires an attached activity. The controller and the dialog are built before requestKqInit,
     * and before any location callback that notifies them.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mAttendDkController = com.priletec.redvoice.ui.attend.controller.AttendDkNewController(activity!!, this@AttendMainDkFragment)

        mMoreLocationAddDialog = com.priletec.redvoice.ui.attend.view.AttendDakaMoreLocationAddDialog(activity)
        mMoreLocationAddDialog!!.setCallBack(this@AttendMainDkFragment)

        com.priletec.redvoice.ui.attend.controller.AttendRecordDataController.getInstance().submitRecordData()
        requestKqInit()
    }

    /**
     * For root id "zyfd" the location client uses 10000 instead of the base class value.
     */
    override fun getLocationClientOptionScanSpan(): Int {
        if ("zyfd" == mRootId) {
            return 10000
        }
        return super.getLocationClientOptionScanSpan()
    }

    override fun onClick(v: View) {
        if (v.id == R.id.attend_dk_main_dk_btn) {   // 打卡按钮

            // With no network the punch is refused at once and shown as client error "3", whose
            // dialog offers to punch again.
            if (DeviceInfo.DeviceStatus.NET_DISABLE == mDeviceStatus) {
                onError4AttendDk(
                        I18nUtils.getMsgString(R.string.work_attend_record_no_network_permission_txt, "mob_msg_0026"))
                return
            }
            mAttendDkController?.startHttpRequest()

        } else if (v.id == R.id.attend_dk_main_location_img || v.id == R.id.attend_dk_main_location_address_layout) {// 更多地址

            // The dialog opens only when getMorePlaceCount is above zero. Those places come from
            // updateMorePlace in onGetReverseGeoCodeResult.
            if (mMoreLocationAddDialog!!.getMorePlaceCount() > 0) {
                mMoreLocationAddDialog!!.show()
            } else {
                showToast(R.string.home_attend_checkinout_nomore_location_txt)
            }
        } else if (v.id == R.id.attend_dk_main_location_refresh_img) {

            // Starts a new fix and puts the address rows into a waiting state.
            // handleLocationChange later stops the spinner and fills them again.
            requestLocation()

            if (!mRefreshAnimator.isRunning()) {
                mRefreshAnimator.start()
            }

            mViewLocationAddressNameTv.setText(I18nUtils.getString(R.string.work_attend_wait_for_location_txt))
            mViewLocationAddressTv.setText("")
            mViewLocationAddressTv.setVisibility(View.GONE)
            mViewKqWifiRangeRemindTv.setVisibility(View.GONE)
            mViewKqRangeRemindTv.setVisibility(View.GONE)

        } else if (v.id == R.id.attend_dk_main_date_tv) {

            // Prefers the host activity's census view and falls back to starting the census
            // activity.
            if (mIAttendDakaMainActivityCallback != null) {
                mIAttendDakaMainActivityCallback!!.launchKqCensus()
            } else {
                val intent = Intent(activity, AttendMainKqCensusActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * isShowPaiban is true on the first load and false after punch results, so the shift picker is
     * offered only when the screen sets up.
     */
    private fun requestKqInit(isShowPaiban: Boolean = true) {
        val controller = com.priletec.redvoice.ui.attend.controller.AttendKqInitController(activity!!, object :
                com.priletec.redvoice.ui.attend.view.IAttendKqInitView {

            override fun onFinish4AttendKqInit(result: String) {
                // Parsing and the view updates below run in this callback, after the loading
                // dialog shown before the request is closed.
                dissLoadingDialog()
                mAttendKqInitBean = GsonUtils.fromJson(result, com.priletec.redvoice.ui.attend.bean.AttendKqInitBean::class.java)

                // Runs before the null check so that a missing bean still resets the hints and the
                // button to their plain state.
                checkKqRange()

                if (mAttendKqInitBean == null) {
                    return
                }
                // 记录获取考勤初始化信息的时间（秒）
                mAttendKqInitBean!!.initTimestamp = System.currentTimeMillis() / 1000

                if (isShowPaiban) {
                    handleIfOpenAfterPaiban()
                }
                // Without shift info, the shift block is hidden and the record rows are not
                // rebuilt.
                if (mAttendKqInitBean!!.banciInfo == null) {
                    mViewBanciInfoLayout.setVisibility(View.GONE)
                    return
                }
                mViewBanciInfoLayout.setVisibility(View.VISIBLE)
                val banciBean = mAttendKqInitBean!!.banciInfo
                val banciName = banciBean!!.bcName
                // The shift name is shown with begin and end times cut by subHMString. A blank
                // name hides the block, but the record rows are still built.
                if (!banciName.isNullOrEmpty()) {
                    val beginTime = TimeUtils.subHMString(banciBean!!.beginTime)
                    val endTime = TimeUtils.subHMString(banciBean!!.endTime)
                    mViewBanciNameTv.setText(
                            banciBean!!.bcName + "(" + beginTime + "-" + endTime + ")")
                } else {
                    mViewBanciInfoLayout.setVisibility(View.GONE)
                }

                mViewKqInfoLayout.removeAllViews()
                val infoListData = com.priletec.redvoice.ui.attend.utils.AttendUtils.buildKqBanciListData(banciBean!!)
                var width = 0
                if (1 == infoListData.size) { // 如果考勤记录只有一条的话，则需要适应，否则单条数据会填充整个Layout布局
                    val screenInfo = PublicUtils.getScreenInformation(activity)
                    val media = resources.getDimensionPixelOffset(R.dimen.rs_media)
                    // Example: a screen 1080 px wide with rs_media of 24 px gives 1080 − 24 × 2.5
                    // × 2 = 960 px for the single row.
                    width = (screenInfo.get(0) - media * 2.5 * 2).toInt()
                    RsLog.d("screenInfo[0] = " + screenInfo.get(0) + ", media = " + media + ", width = " + width)
                }

                // Rows are rebuilt from scratch on each response that has shift info, after
                // removeAllViews above.
                val len = infoListData.size
                for (i in 0 until len) {
                    mViewKqInfoLayout.addView(createKqItemView(infoListData.get(i), i, width))
                }
            }
        }
        )
        showLoadingDialog()
        controller.startHttpRequest()
    }

    /**
     * Opens the shift picker only when the server enables choosing after scheduling and sends a
     * non-empty shift list. The log says punching needs a chosen shift.
     */
    private fun handleIfOpenAfterPaiban() {
        val kqInitBean = mAttendKqInitBean
        if (kqInitBean != null) {
            if (kqInitBean.ifOpenAfterPaiban) {
                val banciList = kqInitBean.banciList
                if (!banciList.isNullOrEmpty()) {
                    RsLog.d("直接选班次，选定后，才能打卡.")
                    showBanciListDialogFragment()
                }
            }
        }
    }

    /**
     * The picker receives the whole setup bean as a Serializable argument under EXTRA.DATA and is
     * shown in the child fragment manager.
     */
    private fun showBanciListDialogFragment() {
        val dialogFragment = AttendMainBanciListDialogFragment().apply {
            arguments = Bundle().apply {
                putSerializable(EXTRA.DATA, mAttendKqInitBean)
            }
        }

        dialogFragment.show(childFragmentManager, "AttendMainBanciListDialogFragment")
    }

    /**
     * Each start restarts the time heartbeat and a location refresh, then listens for connectivity
     * changes. The receiver is registered with the permission string "attendDaka" and the
     * main-thread handler.
     */
    override fun onStart() {
        super.onStart()
        requestHeartbeat()
        onRefreshLocation()
        if (mLocationReceiver == null) {
            mLocationReceiver = AttendLocationReceiver()
        }
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        activity!!.registerReceiver(mLocationReceiver, filter, "attendDaka", mHandler)
    }

    /**
     * Bumping mHeartbeatSeq means a heartbeat reply still in flight will not restart the countdown
     * after the screen stops.
     */
    override fun onStop() {
        super.onStop()
        if (mLocationReceiver != null) {
            activity!!.unregisterReceiver(mLocationReceiver)
        }
        mHandler.removeCallbacks(mCountdownRunnable)
        mHeartbeatSeq++
    }

    override fun onDestroy() {
        // Stops the controller's request before the fragment is destroyed.
        if (mAttendDkController != null) {
            mAttendDkController!!.stopHttpRequest()
        }
        super.onDestroy()
    }

    private var mIsLocaleTimeSync = true // 默认是可以打卡的，但具体是否同步，还是需要在收到回调后，才能确认
    /**
     * Server time in whole seconds, advanced by one on each countdown tick. Zero means unknown,
     * and updateViewAttendDkBtnText then falls back to the device clock.
     */
    private var mServeTimestamp: Long = 0
    /**
     * Main-looper handler. It runs the countdown and delivers connectivity broadcasts.
     */
    private var mHandler = Handler(Looper.getMainLooper())
    /**
     * Generation counter for heartbeat requests. Only the reply whose captured seq still matches
     * may start the countdown.
     */
    private var mHeartbeatSeq = 0
    /**
     * Each tick draws the time on the button before adding one second, so the button shows the
     * pre-increment value. It then passes the tick to the dialog and the controller and reposts
     * itself every 1000 ms until removed.
     */
    private var mCountdownRunnable = object : Runnable {
        override fun run() {
            updateViewAttendDkBtnText()
            mServeTimestamp++

            if (mMoreLocationAddDialog != null) {
                mMoreLocationAddDialog!!.onTimeRefreshing()
            }
            if (mAttendDkController != null) {
                mAttendDkController!!.onTimeRefreshing()
            }

            mHandler.postDelayed(this, 1000L)
        }
    }

    /**
     * 访问服务器获取时间，然后在每一秒进行自增来达到遵循前台打卡时间和服务器时间同步的效果
     */
    private fun requestHeartbeat() {
        // Assumes the clock is in sync, stops any running countdown and clears the server time
        // before the new request.
        mIsLocaleTimeSync = true
        mHandler.removeCallbacks(mCountdownRunnable)
        mServeTimestamp = 0
        val seq = ++mHeartbeatSeq

        // For root id "zyfd" no server time is fetched, and the countdown starts after 200 ms from
        // device time.
        if ("zyfd" == mRootId) {
            mHandler.postDelayed(mCountdownRunnable, 200)
            return
        }

        val requestBuilder = HttpRequest.Builder("/DorlevikPlatform/appSetting/heartbeat/refresh.mb")
        requestBuilder.addParams("lastLoginTime",
                AppConfigClient.Companion.appConfigClient.getServerTime())

        // Request timing is measured in whole seconds.
        val beginTime = System.currentTimeMillis() / 1000
        MHttpClient.request(AppContext.getInstance().applicationContext,
                requestBuilder, object : IHttpRespListener {
            override fun onSuccess(result: String) {
                val endTime = System.currentTimeMillis() / 1000
                val reqTime = endTime - beginTime

                RsLog.d("result = " + result)
                val resultJsonObj = JsonUtils.toJson(result)
                val serverTime = resultJsonObj.optString("serverTime")

                if (!serverTime.isNullOrEmpty()) {
                    // Server time is moved forward by half the round trip. Example: sent at 100 s,
                    // reply at 104 s, reqTime 4, parsed server time 1000 gives 1002. A one-second
                    // trip adds 0 through integer division.
                    mServeTimestamp = TimeUtils.parseTimeStr2Tillis(serverTime, "yyyy-MM-dd HH:mm:ss") / 1000
                    if (mServeTimestamp > 0) {
                        if (reqTime > 0) {
                            mServeTimestamp += reqTime / 2  // 中间时间因请求开销还而要补回来
                        }
                    }
                    // A gap of more than 10 seconds between the adjusted server time and device
                    // time marks the clock as out of sync, which isLocalTimeSync4AttendDk reports,
                    // and shows a warning. A gap of exactly 10 stays in sync.
                    val dif = abs(mServeTimestamp - endTime)
                    RsLog.d("服务器时间 = " + TimeUtils.timestampToDateStr(mServeTimestamp * 1000, "yyyy-MM-dd HH:mm:ss") +
                            "，设备时间 = " + TimeUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"))
                    RsLog.d("dif = " + dif + ", reqTime = " + reqTime + ", mServeTimestamp = " + mServeTimestamp + ", endTime = " + endTime + ", beginTime = " + beginTime)
                    if (dif > 10) {
                        mIsLocaleTimeSync = false
                        val content = I18nUtils.getMsgString(R.string.work_attend_main_dk_time_out_of_sync_txt, "mob_msg_0015")
                        showNotifyDialog(content, true, null)
                    }
                }

                // Success and error both end here. On error, or when serverTime is empty,
                // mServeTimestamp stays 0, so the clock starts from device time.
                onFinish()
            }

            override fun onError(result: RsHttpError) {
                onFinish()
                RsLog.d("result = " + result)
            }

            // Starts the countdown only if no newer request and no onStop has changed
            // mHeartbeatSeq since this request began.
            private fun onFinish() {
                if (seq == mHeartbeatSeq) {
                    mHandler.postDelayed(mCountdownRunnable, 20L)
                }
            }
        })
    }

    /**
     * First step of the range chain: checkKqRange, then checkKqWifiRange, then
     * checkKqLocationRange. Where a step returns without starting a background task, it first
     * calls callable.onPostExecute(null). Where it starts one, the callable is handed to the task.
     */
    private fun checkKqRange(callable: AsyncTaskCallableImp<com.priletec.redvoice.ui.attend.bean.AttendKqPointInfoBean>? = null) {

        RsLog.d("真实定位地址. mLocationActualAddressStr = " + mLocationActualAddressStr)

        // No setup yet: the plain button is drawn and both hints are hidden.
        if (mAttendKqInitBean == null) {
            updateViewAttendDkBtnText()
            mViewKqWifiRangeRemindTv.setVisibility(View.GONE)
            mViewKqRangeRemindTv.setVisibility(View.GONE)
            if (callable != null) {
                callable.onPostExecute(null)
            }
            return
        }

        val wifiInfoList = mAttendKqInitBean!!.wifiInfoList
        val geoLocationList = mAttendKqInitBean!!.geoLocationList
        // A setup with neither Wi-Fi points nor location points has no range to check.
        if (wifiInfoList.isNullOrEmpty() && geoLocationList.isNullOrEmpty()) {
            updateViewAttendDkBtnText()
            mViewKqWifiRangeRemindTv.setVisibility(View.GONE)
            mViewKqRangeRemindTv.setVisibility(View.GONE)
            if (callable != null) {
                callable.onPostExecute(null)
            }
            return
        }
        checkKqWifiRange(callable)
    }

    /**
     * Decides the Wi-Fi hint. It continues to checkKqLocationRange directly, unless a BSSID is
     * present, in which case CheckKqWifiRangeTask receives the remaining arguments.
     */
    private fun checkKqWifiRange(callable: AsyncTaskCallableImp<com.priletec.redvoice.ui.attend.bean.AttendKqPointInfoBean>? = null){
        var isWifiRight = true
        val wifiInfoList = mAttendKqInitBean!!.wifiInfoList
        if (wifiInfoList.isNullOrEmpty()) {
            // 针对那些只有定位信息而没有Wifi信息的考勤点进行处理
            mViewKqWifiRangeRemindTv.visibility = View.GONE
            checkKqLocationRange(callable, isWifiRight)
            return
        }

        // The defaults below describe the not-connected state. They are drawn when no task starts,
        // or passed to the task as its starting values.
        mViewKqWifiRangeRemindTv.visibility = View.VISIBLE

        val mWifiManager = context!!.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        var wifiTitle = I18nUtils.getString(R.string.work_attend_main_dk_not_connected_wifi)
        /*
        * Wifi 未开启或未连接时，直接展示未连接 Wifi 的信息
        * */
        var imgRes = R.mipmap.attend_dk_main_kq_wifi_outrange_icon
        var colorRes = R.color.default_color_red
        RsLog.d("wifiManager.isWifiEnabled = " + mWifiManager.isWifiEnabled())
        if (mWifiManager.isWifiEnabled()) {
            // 已经打开WIFI
            val wifiInfo = mWifiManager.connectionInfo
            // The system reports SSIDs wrapped in double quotes, which are removed before the name
            // is logged and passed on.
            val wifiSSID = wifiInfo.ssid.replace("\"", "")
            val wifiMac = wifiInfo.bssid
            RsLog.d("当前设备所连接的WIFI信息：wifiSSID = " + wifiSSID + ", wifiMac = " + wifiMac)

            // Without a BSSID the device is treated as not connected.
            if (!wifiMac.isNullOrEmpty()) {
                // The rest of the Wi-Fi check runs in CheckKqWifiRangeTask. The return keeps the
                // "not connected" hint below from being drawn.
                AsyncTaskUtils.async(
                        CheckKqWifiRangeTask(this@AttendMainDkFragment, wifiMac, wifiSSID, isWifiRight, wifiTitle, imgRes, colorRes, callable)
                )
                return
            }
        }
        // Reached when Wi-Fi is off or has no BSSID. It draws the red not-connected hint and then
        // checks location.
        mViewKqWifiRangeRemindTv.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(imgRes), null, null, null)
        mViewKqWifiRangeRemindTv.setTextColor(resources.getColor(colorRes))
        mViewKqWifiRangeRemindTv.text=wifiTitle
        checkKqLocationRange(callable,isWifiRight)
    }

    /**
     * isWifiOutRange matters only when there are no location points. Then it decides, together
     * with the server flag isOpenOutDaka == "1", between the remote-punch look and the normal
     * look.
     */
    internal fun checkKqLocationRange(callable: AsyncTaskCallableImp<com.priletec.redvoice.ui.attend.bean.AttendKqPointInfoBean>? = null, isWifiOutRange: Boolean) {

        val geoLocationList = mAttendKqInitBean!!.geoLocationList
        if (geoLocationList.isNullOrEmpty()) {
            // 没有定位信息的考勤点，只根据 Wifi 的结果处理
            RsLog.d("考勤范围结果. isWifiOutRange = $isWifiOutRange, isOutRange = $isWifiOutRange")
            // Example: isWifiOutRange true and isOpenOutDaka "1" give the unusual background and
            // the remote-punch title on the next redraw. Any other combination gives the normal
            // look.
            if (isWifiOutRange && "1"== mAttendKqInitBean!!.isOpenOutDaka) {
                // 配置了异地打卡标志
                isOpenOutDaka = true
                mViewAttendDkBtn.setBackgroundResource(R.mipmap.attend_dk_main_new_dk_btn_unusual_bg)
            } else {
                isOpenOutDaka = false
                mViewAttendDkBtn.setBackgroundResource(R.mipmap.attend_dk_main_new_dk_btn_normal_bg)
            }
            updateViewAttendDkBtnText()
            mViewKqRangeRemindTv.visibility = View.GONE
            if (callable != null) {
                callable.onPostExecute(null)
            }
            return
        }

        /* 对定位判定参数的合法性检测 */
        val longitude = getLongitude4AttendDk()
        val latitude = getLatitude4AttendDk()
        // A value of -1.0, Double.MIN_VALUE or 0.0 in either coordinate counts as no usable fix.
        // The hint is hidden and no task starts.
        if (-1.0 == longitude || -1.0 == latitude) {
            mViewKqRangeRemindTv.visibility = View.GONE
            if (callable != null) {
                callable.onPostExecute(null)
            }
            return
        }
        if (Double.MIN_VALUE == longitude || Double.MIN_VALUE == latitude) {
            mViewKqRangeRemindTv.visibility = View.GONE
            if (callable != null) {
                callable.onPostExecute(null)
            }
            return
        }
        if (0.0 == longitude || 0.0 == latitude) {
            mViewKqRangeRemindTv.visibility = View.GONE
            if (callable != null) {
                callable.onPostExecute(null)
            }
            return
        }

        // The hint is made visible before CheckKqLocationRangeTask runs through AsyncTaskUtils.
        mViewKqRangeRemindTv.visibility = View.VISIBLE

        AsyncTaskUtils.async(CheckKqLocationRangeTask(this, callable, isWifiOutRange))
    }

    /**
     * The title line depends on isOpenOutDaka, and the time line is drawn 1.43 times larger.
     * Example: with mServeTimestamp 0 at 08:59:59 device time, the field takes the device clock
     * and the button shows 08:59:59.
     */
    internal fun updateViewAttendDkBtnText() {
        if (mServeTimestamp <= 0) {
            mServeTimestamp = System.currentTimeMillis() / 1000
        }
        val hmStr = TimeUtils.timestampToDateStr(mServeTimestamp * 1000, "HH:mm:ss")

        val spanStr = SpannableStringBuilder()
        val titleRes = if (this.isOpenOutDaka)
            R.string.work_attend_main_dk_outsize_daka
        else
            R.string.work_attend_main_dk_clock_in
        SpannableUtils.appendStyledLn(spanStr, I18nUtils.getString(titleRes))
        SpannableUtils.appendStyled(spanStr, hmStr, RelativeSizeSpan(1.43f))
        mViewAttendDkBtn.text = spanStr
    }

    /**
     * Copies the base class's fresh address into the fields sent with the punch, then runs the
     * range check. The address rows are filled only in the callback. The dialog and the controller
     * are told only when the address is not empty.
     */
    override fun handleLocationChange() {
        super.handleLocationChange()
        mRefreshAnimator.cancel()

        mAttendAddressStr = mLocationActualAddressStr
        mKqAddreessNameStr = mLocationActualAddDescStr

        mViewLocationAddressTv.visibility = View.VISIBLE
        checkKqRange(object : AsyncTaskCallableImp<com.priletec.redvoice.ui.attend.bean.AttendKqPointInfoBean>() {
            override fun onPostExecute(result: com.priletec.redvoice.ui.attend.bean.AttendKqPointInfoBean?) {
                RsLog.d("result = " + result)
                mViewLocationAddressNameTv.setText(mKqAddreessNameStr)
                mViewLocationAddressTv.setText(mAttendAddressStr)

                if (!TextUtils.isEmpty(mAttendAddressStr)) {
                    if (mMoreLocationAddDialog != null) {
                        mMoreLocationAddDialog!!.onLocationChange(mKqAddreessNameStr, mAttendAddressStr)
                    }
                    if (mAttendDkController != null) {
                        mAttendDkController!!.onLocationChange(mKqAddreessNameStr, mAttendAddressStr, mLongitude, mLatitude)
                    }
                }
            }

            // Returns null, because this callable serves only as a completion hook for
            // onPostExecute.
            override fun doInBackground(vararg params: Any?): com.priletec.redvoice.ui.attend.bean.AttendKqPointInfoBean? {
                return null
            }
        })
    }

    override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
        super.onGetReverseGeoCodeResult(result)

        // A null result or any error code leaves the fields and the status bar unchanged.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            RsLog.d("onGetReverseGeoCodeResult. 结果异常.")
            return
        }
        // Fills the address only while none is set, so an address already copied in
        // handleLocationChange or picked manually is not overwritten.
        if (TextUtils.isEmpty(mAttendAddressStr)) {
            mAttendAddressStr = result.address
            mKqAddreessNameStr = result.sematicDescription

            mViewLocationAddressNameTv.setText(mKqAddreessNameStr)
            mViewLocationAddressTv.setText(mAttendAddressStr)

            if (mMoreLocationAddDialog != null) {
                mMoreLocationAddDialog!!.onLocationChange(mKqAddreessNameStr, mAttendAddressStr)
            }
            if (mAttendDkController != null) {
                mAttendDkController!!.onLocationChange(mKqAddreessNameStr, mAttendAddressStr, mLongitude, mLatitude)
            }
        }

        // An empty actual address sets LOCATION_ERROE, shows the bar (tapping it retries location)
        // and saves a local record of the error. A later non-empty address hides the bar only if
        // that error is still the current status.
        if (TextUtils.isEmpty(mLocationActualAddressStr)) {
            mDeviceStatus = DeviceInfo.DeviceStatus.LOCATION_ERROE
            mViewNetworkInfoText.text = I18nUtils.getMsgString(R.string.work_attend_location_address_error_txt, "mob_msg_0027")
            mViewNetworkBar.setVisibility(View.VISIBLE)

            com.priletec.redvoice.ui.attend.controller.AttendRecordDataController.getInstance().saveCheckInOutRecord(getString(R.string.work_attend_location_address_error_txt))
        } else if (DeviceInfo.DeviceStatus.LOCATION_ERROE == mDeviceStatus) {
            mViewNetworkBar.setVisibility(View.GONE)
        }

        // Nearby places feed the more-places dialog, which enables its opening in onClick.
        if (mMoreLocationAddDialog != null) {
            mMoreLocationAddDialog!!.updateMorePlace(result.getPoiList())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results of activities the controller started go back to it. Without a controller, a
        // notice is shown instead.
        if (mAttendDkController != null) {
            mAttendDkController!!.onActivityResult4AttendDk(requestCode, resultCode, data)
        } else {
            val content = "考勤页面初始化异常."
            showNotifyDialog(content, true, null)
        }
    }

    /**
     * The accessors below implement IAttendDkView. They return this fragment's or the base class's
     * current values, so a manual pick or a new fix is reflected at once.
     */
    override fun getKqInitInfo4AttendDk(): com.priletec.redvoice.ui.attend.bean.AttendKqInitBean? {
        return mAttendKqInitBean
    }

    override fun getLongitude4AttendDk(): Double {
        return mLongitude
    }

    override fun getLatitude4AttendDk(): Double {
        return mLatitude
    }

    override fun getLocationProvinceStr4AttendDk(): String? {
        return mLocationActualProvinceStr
    }

    override fun getLocationAddrName4AttendDk(): String? {
        return mKqAddreessNameStr
    }

    override fun getLocationAddress4AttendDk(): String? {
        return mAttendAddressStr
    }

    override fun getLocationActualAddress4AttendDk(): String? {
        return mLocationActualAddressStr
    }

    override fun getCoordinateType4AttendDk(): Int {
        return mCoordinateType
    }

    override fun isLocalTimeSync4AttendDk(): Boolean {
        return mIsLocaleTimeSync
    }

    override fun onSuccess4AttendDk(resultStatus: String, msgStr: String, kqId: String?) {
        // Punch accepted: refresh the host's record list, reload the setup without the picker,
        // then show the result dialog, or the remark dialog when a kqId comes back.
        dissLoadingDialog()
        // 刷新打卡日志 -> 如果存在的话
        if (mIAttendDakaMainActivityCallback != null) {
            mIAttendDakaMainActivityCallback!!.onRefreshKqListData()
        }
        // 直接在这里重新更新数据
        requestKqInit(false)

        if (TextUtils.isEmpty(kqId)) {
            showDkResultDialog(resultStatus, msgStr)
        } else {
            showRemarkDialog(msgStr, true, kqId)
        }
    }

    override fun onFail4AttendDk(msgStr: String, kqId: String?) {
        dissLoadingDialog()

        // 刷新打卡日志
        if (mIAttendDakaMainActivityCallback != null) {
            mIAttendDakaMainActivityCallback!!.onRefreshKqListData()
        }
        // 直接在这里重新更新数据
        requestKqInit(false)

        // Status "2.1" appears only when a shift exists with a blank name, and "2" otherwise. The
        // bean read here is still the previous one, because requestKqInit replaces it only when
        // its reply arrives.
        if (TextUtils.isEmpty(kqId)) {
            val banciInfo = mAttendKqInitBean?.banciInfo
            val statusCode = if (banciInfo == null) {
                "2"
            } else {
                if (banciInfo!!.bcName.isNullOrEmpty()) {
                    "2.1"
                } else {
                    "2"
                }
            }
            showDkResultDialog(statusCode, msgStr)
        } else {
            showRemarkDialog(msgStr, false, kqId)
        }
    }

    override fun onError4AttendDk(msgStr: String?) {
        dissLoadingDialog()
        // An empty message only closes the loading dialog. Otherwise status "3" is shown.
        if (msgStr.isNullOrEmpty()) {
            // todo:: 是否需要使用弹窗对客户操作进行提示
            return
        }
        showDkResultDialog("3", msgStr)
    }

    private fun showDkResultDialog(resultStatus: String, msgStr: String) {
        val dialog = AttendMainDkResultDialog(activity!!)
        dialog.setListener(object : IDialogClickListener {
            override fun onConfirmBtnClickByDialog(dialog: Dialog) {

            }

            override fun onCancelBtnClickByDialog(dialog: Dialog) {
                // For "3" the cancel button reads "clock in again" and punches again. Any other
                // result opens the census page, exactly as tapping the date does.
                if ("3" == resultStatus) {    // 客户端错误，重新打卡
                    mAttendDkController?.startHttpRequest()
                } else {
                    // 其他结果打开考勤统计页面
                    onClick(mViewTopDateInfoTv)
                }
            }
        })
        dialog.show(resultStatus, msgStr)
    }

    /**
     * normal is true when called from a success and false from a failure.
     */
    private fun showRemarkDialog(result: String, normal: Boolean, kqId: String?) {
        val dialog = com.priletec.redvoice.ui.attend.view.AttendDkSuccessRemarkDialog(activity)
        dialog.show(result, normal, kqId)
    }

    // 构建一个考勤数据行
    private fun createKqItemView(data: com.priletec.redvoice.ui.attend.bean.AttendKqBanciInfoBean, position: Int, width: Int): View {
        // Inflated without a parent. Layout params are set below only when width or position needs
        // them.
        val view = mInflater!!.inflate(R.layout.attend_dk_main_kq_info_item_layout, null)

        val abnormalIv = view.findViewById<ImageView>(R.id.attend_dk_main_kq_info_item_kq_status_unusual_img)
        val titleTv = view.findViewById<TextView>(R.id.attend_dk_main_kq_info_item_kq_title_tv)
        val dkTimeTv = view.findViewById<TextView>(R.id.attend_dk_main_kq_info_item_kq_sbtime_tv)
        val dkStatusTv = view.findViewById<TextView>(R.id.attend_dk_main_kq_info_item_kq_sbstatus_tv)

        titleTv.setText(data.bcName + "  " + data.p1SbTime)

        // The status icon shows only when a clock-in time exists. Otherwise the row reads "not
        // clocked in".
        var dkLeftImg: Drawable? = resources.getDrawable(R.mipmap.attend_dk_main_kq_info_item_kq_status_icon, null)
        if (data.sbDkTime.isNullOrEmpty()) {
            dkLeftImg = null
            dkTimeTv.setText(I18nUtils.getString(R.string.work_attend_main_dk_not_clock_in))
        } else {
            dkTimeTv.setText(I18nUtils.getMsgString(R.string.work_attend_main_dk_clocked_in_with_time, "dynamic_msg_clocked_with_time", data.sbDkTime))
        }
        dkTimeTv.setCompoundDrawablesWithIntrinsicBounds(dkLeftImg, null, null, null)

        dkStatusTv.setText(data.sbTimeStatus)
        // An sbTimeIsAbnormal of "1" paints the status red and shows the warning icon. Otherwise
        // the status is gray and the icon is INVISIBLE, so it still takes its space.
        if ("1" == data.sbTimeIsAbnormal) {
            dkStatusTv.setTextColor(resources.getColor(R.color.default_color_red))
            abnormalIv.visibility = View.VISIBLE
        } else {
            dkStatusTv.setTextColor(resources.getColor(R.color.default_gray_mid))
            abnormalIv.visibility = View.INVISIBLE
        }

        // width is non-zero only when there is exactly one row, so it reaches only position 0.
        // Later rows get wrap-content with a 16 px left margin.
        if (width > 0) {
            val layoutParams = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT)
            view.layoutParams = layoutParams
        }

        if (0 != position) {
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.setMargins(16, 0, 0, 0)
            view.layoutParams = layoutParams
        }
        return view
    }

    override fun updateDeviceStatus(deviceStatus: DeviceInfo.DeviceStatus, remindStr: String?) {
        super.updateDeviceStatus(deviceStatus, remindStr)
        RsLog.d("remindStr = " + remindStr)
        this.mDeviceStatus = deviceStatus

        mViewNetworkInfoText.text = remindStr
        // Any status other than STATUS_OK shows the bar with remindStr.
        mViewNetworkBar.visibility = if (deviceStatus == DeviceInfo.DeviceStatus.STATUS_OK) View.GONE else View.VISIBLE
    }

    override fun onRefreshLocation() {
        // Same as tapping the refresh icon: a new fix, the spinner and a waiting state.
        onClick(mViewRefreshLocationImg)
    }

    private inner class AttendLocationReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            RsLog.d("action = " + action!!)
            // Only connectivity changes are handled, and each one re-runs updateDeviceInfoMsg.
            if (ConnectivityManager.CONNECTIVITY_ACTION == action) {
                updateDeviceInfoMsg()
            }
        }
    }

    /**
     * 用户手动选定考勤地址时回调
     */
    override fun onLocationCallBack(poiInfo: PoiInfo) {
        // A manual pick overwrites the base class coordinates and actual address, so later range
        // checks and getters use the picked place.
        setLatitude(poiInfo.location.latitude)
        setLongitude(poiInfo.location.longitude)
        setLocationActualAddressStr(poiInfo.address)

        mKqAddreessNameStr = poiInfo.name
        mAttendAddressStr = poiInfo.address

        RsLog.d("poiInfo.location.latitude = " + mLatitude)
        RsLog.d("poiInfo.location.longitude = " + mLongitude)
        RsLog.d("poiInfo.address = $mAttendAddressStr")
        RsLog.d("poiInfo.name = $mKqAddreessNameStr")

        mViewLocationAddressTv.visibility = View.VISIBLE
        checkKqRange(object : AsyncTaskCallableImp<com.priletec.redvoice.ui.attend.bean.AttendKqPointInfoBean>() {
            override fun onPostExecute(result: com.priletec.redvoice.ui.attend.bean.AttendKqPointInfoBean?) {
                RsLog.d("result = " + result)
                // For root id "zyfd" the picked name and address are written back after the check,
                // replacing whatever the fields hold by then.
                if ("zyfd" == mRootId) {
                    RsLog.d("用户手动选择考勤地址信息时，示例客户不进行考勤地址规整操作")
                    mKqAddreessNameStr = poiInfo.name
                    mAttendAddressStr = poiInfo.address
                }
                mViewLocationAddressNameTv.setText(mKqAddreessNameStr)
                mViewLocationAddressTv.setText(mAttendAddressStr)
            }

            override fun doInBackground(vararg params: Any?): com.priletec.redvoice.ui.attend.bean.AttendKqPointInfoBean? {
                return null
            }
        })
    }
}
