/*
 * Runs device location for an attendance screen. A location client is built in onActivityCreated.
 * requestLocation checks the system location switch and the network provider, then asks for
 * location permissions, then restarts the client. Each fix fills the read-only latitude,
 * longitude, province, address and description fields, then calls the handleLocationChange hook
 * and sends a reverse geocode, which fills the address only if the fix left it empty. Subclasses
 * override handleLocationChange, updateDeviceStatus and the scan span, while updateDeviceInfoMsg
 * reports the first failing condition. requestLocation only reaches the client after
 * onActivityCreated has built it.
 */
package com.priletec.redvoice.ui.attend.fragment

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.text.TextUtils
import com.baidu.location.BDLocation
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.baidu.mapapi.utils.CoordinateConverter
import com.priletec.redvoice.R
import com.priletec.redvoice.module.i18n.I18nUtils
import com.priletec.redvoice.utils.DeviceInfo
import com.priletec.rsbaselib.ui.fragment.EHRBaseFragment
import com.priletec.rsbaselib.utils.AppContext
import com.priletec.rsbaselib.utils.PublicUtils
import com.priletec.rsbaselib.view.dialog.IDialogClickListener
import com.dorlevik.baidu.lbs.RsGeoCodeResultListener
import com.dorlevik.baidu.lbs.RsLocationChangeListener
import com.dorlevik.baidu.lbs.RsLocationClient
import com.dorlevik.log.RsLog

open class AttendBaseLocationFragment : EHRBaseFragment(), RsLocationChangeListener, RsGeoCodeResultListener {

    /**
     * Stays null until onActivityCreated, so earlier calls to startLocation skip the restart
     * through the safe call.
     */
    private var mRsLocationClient: RsLocationClient? = null
    /**
     * -1.0 in both coordinates means no current fix; cleanLocationInfo and the location failures
     * in updateDeviceInfoMsg reset them to it.
     */
    var mLatitude = -1.0
        private set
    var mLongitude = -1.0
        private set
    /**
     * Only replaced by a non-empty province and never cleared by cleanLocationInfo, so it keeps
     * the last known province across fixes.
     */
    var mLocationActualProvinceStr = ""
        private set
    /**
     * Comes from the fix's addrStr, or from the reverse geocode when that is empty.
     */
    var mLocationActualAddressStr: String? = null
        private set
    /**
     * Filled in priority order: first POI name, then the fix's locationDescribe, then the reverse
     * geocode's semantic description.
     */
    var mLocationActualAddDescStr: String? = null
        private set
    var mCoordinateType = 0
        private set
    /**
     * Set by startLocation and onRequestPermissionsResult and read by updateDeviceInfoMsg; the
     * initial 0 counts as permitted until a check says otherwise.
     */
    private var mLocationPermission = 0//判断定位权限，-1表示没有定位权限
    private var mMockGpsProbability = 0 // 当前定位是模拟定位的概率.

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Destroys a client from an earlier call so only one client reports to this fragment.
        mRsLocationClient?.destroy()
        // Built on the application context, so the client does not hold the activity.
        val client = RsLocationClient.Builder(AppContext.getInstance().applicationContext)
                .locationChangeListener(this)
                .locationClientOption(
                        LocationClientOption().apply {
                            locationMode = LocationClientOption.LocationMode.Hight_Accuracy//定位模式
                            //设置坐标系
                            coorType = "bd09ll"
                            // Nonzero span gives repeated fixes; with the default 3000 the
                            // callback fires about every three seconds.
                            scanSpan = getLocationClientOptionScanSpan()//定位间隔
                            isNeedAddress = true//定位结果包含地址信息
                            isNeedLocationDescribe = true// 定位结果包含位置描述
                            setNeedDeviceDirect(false)
                            setNeedNewVersionRgc(true)
                            setIgnoreKillProcess(true)
                            setIsNeedLocationPoiList(true)
                            setOpenGps(true)
                            setEnableSimulateGps(false)
                        }
                )
                .build()
        mRsLocationClient = client
        // Reverse geocode answers come back to onGetReverseGeoCodeResult.
        client?.setGeoCoderResultListener(this)
    }

    /**
     * Interval in milliseconds for repeated fixes; subclasses override it before onActivityCreated
     * reads it.
     */
    open fun getLocationClientOptionScanSpan(): Int {
        return 3_000
    }

    override fun onStop() {
        super.onStop()
        RsLog.d("[life] onStop.")
        // Updates stop here and are restarted only through requestLocation or the network dialog's
        // continue path.
        mRsLocationClient?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        RsLog.d("[life] onDestroy.")
        mRsLocationClient?.destroy()

    }

    /**
     * Clears old values first so a stale fix is not read while waiting; location starts here only
     * when both switch checks pass, otherwise a dialog decides.
     */
    fun requestLocation() {
        cleanLocationInfo()
        if (checkLocationSwitch()) {
            startLocation()
        }
    }

    /**
     * 检测定位开关和网络定位开关.
     *
     * @return true表示定位开关和网络定位开关正常
     */
    private fun checkLocationSwitch(): Boolean {
        // Without an activity nothing can be checked, so nothing starts.
        if (null == activity) {
            return false
        }
        // 验证定位功能，是否定位GPS
        if (!PublicUtils.isLocationEnabled(activity!!)) {
            // Status is pushed before the dialog so the subclass already shows the
            // LOCATION_PROVIDER state.
            updateDeviceInfoMsg()
            // Confirm opens the location settings; cancel does nothing, so location stays off
            // until requestLocation runs again.
            showNotifyDialog(
                I18nUtils.getMsgString(R.string.work_attend_dk_permission_location, "mob_msg_0012"),
                I18nUtils.getString(R.string.rs_base_grant_permission),
                I18nUtils.getString(R.string.rs_base_cancel),
                false,
                false,
                object : IDialogClickListener {
                    override fun onConfirmBtnClickByDialog(dialog: Dialog?) {
                        PublicUtils.goToGpsSettings(activity!!)
                    }

                    override fun onCancelBtnClickByDialog(dialog: Dialog?) {
                    }
                }
            )
            return false
        } else {
            val locationManager = activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
            val networkProvider = locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            RsLog.d("networkProvider = $networkProvider, ${if (networkProvider!!) "网络定位已开启" else "网络定位已关闭"}")
            // With only the network provider off, the dialog's cancel button still starts
            // location, so returning false does not always mean no location.
            if (!networkProvider) {
                updateDeviceInfoMsg()
                showNotifyDialog(
                    I18nUtils.getMsgString(R.string.work_attend_dk_permission_hight_accuracy_location, "mob_msg_0013"),
                    I18nUtils.getString(R.string.rs_base_grant_permission),
                    I18nUtils.getString(R.string.work_attend_dk_continue_location),
                    false,
                    false,
                    object : IDialogClickListener {
                        override fun onConfirmBtnClickByDialog(dialog: Dialog?) {
                            PublicUtils.goToGpsSettings(activity!!)
                        }

                        override fun onCancelBtnClickByDialog(dialog: Dialog?) {
                            RsLog.d("未开启网络定位，继续定位.")
                            startLocation()
                        }
                    }
                )
                return false
            }
        }
        return true
    }

    private fun startLocation() {
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Request code 1001 is the one onRequestPermissionsResult matches; a false result records
        // missing permission and stops here.
        if (!requestPermission(permissions, 1001)) {//检测权限
            mLocationPermission = -1
            return
        } else {//拥有权限
            mLocationPermission = 0
        }

        // Status is refreshed before restarting, so with permission held and switches on the
        // subclass sees STATUS_OK.
        updateDeviceInfoMsg()
        mRsLocationClient?.restart()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Must match the request code passed in startLocation. An empty result array is an interrupted
        // request (another one is still pending and answers later): asking again would loop.
        if (requestCode == 1001 && grantResults.isNotEmpty()) {
            var result = 0
            // One denied entry marks the whole request denied.
            for (perResult in grantResults) {
                if (PackageManager.PERMISSION_DENIED == perResult) {
                    // 只要没授予一个权限提示手动授予
                    result = -1
                    break
                }
            }
            // Stored before updateDeviceInfoMsg, which reads this flag to pick LOCATION_PERMISSION
            // or STATUS_OK.
            mLocationPermission = result
            updateDeviceInfoMsg()
            if (-1 == result) {//权限校验未通过
                // On denial the user is sent to grant it manually; no new request is made here.
                showManualPermissionDialog(R.string.work_attend_location_permisssion_txt)
            } else {//权限校验通过
                RsLog.d("granted permission.")
                // Runs the switch checks again; startLocation then finds the permission granted
                // and restarts the client.
                requestLocation()
            }
        }
    }

    /**
     * 转换为百度坐标
     */
    private fun changeLocation2Baidu(sourceLatLng: LatLng, locationTypeStr: String) {
        // Treats the source point as COMMON coordinates and converts it into Baidu coordinates
        // before storing it.
        val converter = CoordinateConverter().apply {
            from(CoordinateConverter.CoordType.COMMON)
            coord(sourceLatLng)
        }
        val desLatLng = converter.convert()
        RsLog.d("[$locationTypeStr] 转换坐标 latitude = ${desLatLng.latitude}, latitude = ${desLatLng.latitude}")

        mLatitude = desLatLng.latitude
        mLongitude = desLatLng.longitude
        // Same order as onLocationChange: hook first, then reverse geocode on the converted point.
        handleLocationChange()
        mRsLocationClient?.reverseGeoCode(ReverseGeoCodeOption().location(desLatLng))
    }

    /**
     * 位置回调.
     *
     * @param location bd09
     */
    override fun onLocationChange(location: BDLocation) {
        // Clearing matters for the POI loop below, which only writes an empty description; a
        // previous fix's POI name would otherwise stick.
        cleanLocationInfo()
        val realLocation = location.realLocation
        // A suspected mock fix is only logged; its coordinates are still used below.
        if (location.mockGpsStrategy > 0 && null != realLocation) {
            val dis = location.disToRealLocation
            val realLocType = realLocation.locType
            val realLocTime = realLocation.time
            RsLog.d(
                "虚假定位",
                "dis = $dis, realLocType = $realLocType, realLat = ${realLocation.latitude}, " +
                        "realLng = ${realLocation.longitude}, realLocCoorType = ${realLocation.coorType}, realLocTime = $realLocTime"
            )
        }
        // 当前定位是模拟定位的概率.
        mMockGpsProbability = location.mockGpsProbability
        RsLog.d("mMockGpsProbability = $mMockGpsProbability")

        mLatitude = location.latitude
        mLongitude = location.longitude
        if (!TextUtils.isEmpty(location.province)) {
            mLocationActualProvinceStr = location.province
        }
        mLocationActualAddressStr = location.addrStr
        if (null != location.poiList && location.poiList.size > 0) {
            // The description was just cleared, so the first POI always wins and the loop breaks;
            // with POIs A and B the description becomes A, even if A's name is empty.
            for (poi in location.poiList) {
                RsLog.d(String.format("poi.getName()=%s, poi.getAddr()=%s", poi.name, poi.addr))
                if (TextUtils.isEmpty(mLocationActualAddDescStr)) {
                    mLocationActualAddDescStr = poi.name
                    break
                }
            }
        }
        // Covers no POIs or an empty first POI name.
        if (TextUtils.isEmpty(mLocationActualAddDescStr)) {
            mLocationActualAddDescStr = location.locationDescribe
        }
        // The hook sees the fix's own values; the reverse geocode may fill the address later
        // without calling the hook again.
        handleLocationChange()

        // 根据经纬度地址编码转换成位置描述
        mRsLocationClient?.reverseGeoCode(ReverseGeoCodeOption().location(LatLng(mLatitude, mLongitude)))
    }

    open fun handleLocationChange() {}

    override fun onGetGeoCodeResult(geoCodeResult: GeoCodeResult) {
    }

    /**
     * 地理位置编码回调.
     */
    override fun onGetReverseGeoCodeResult(reverseGeoCodeResult: ReverseGeoCodeResult?) {
        // A missing or failed result leaves the fix's values unchanged.
        if (null == reverseGeoCodeResult || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            RsLog.d("onGetReverseGeoCodeResult. 结果异常.")
            return
        }

        val address = reverseGeoCodeResult.address
        // Only when the fix had no address; the description is then replaced too, even over a POI
        // name.
        if (TextUtils.isEmpty(mLocationActualAddressStr)) {
            mLocationActualAddressStr = address
            RsLog.d("mLocationActualAddressStr = $mLocationActualAddressStr")
            mLocationActualAddDescStr = reverseGeoCodeResult.sematicDescription
        }
    }

    /**
     * 定位前清空数据。
     */
    private fun cleanLocationInfo() {
        mLatitude = -1.0
        mLongitude = -1.0
        mLocationActualAddressStr = null
        mLocationActualAddDescStr = null
    }

    /**
     * 更新网络、定位信息.
     */
    fun updateDeviceInfoMsg() {
        if (!PublicUtils.isNetworkConnected(requireActivity())) {
            updateDeviceStatus(DeviceInfo.DeviceStatus.NET_DISABLE, I18nUtils.getMsgString(R.string.home_attend_net_unavailable, "mob_msg_0023"))
            return
        }
        if (!PublicUtils.isLocationEnabled(activity!!)) {// 验证定位功能，是否定位GPS
            mLatitude = -1.0
            mLongitude = -1.0
            updateDeviceStatus(DeviceInfo.DeviceStatus.LOCATION_PROVIDER, I18nUtils.getMsgString(R.string.work_attend_dk_permission_location, "mob_msg_0012"))
            return
        }

        val locationManager = activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        val networkProvider = locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        //判断网络定位是否开启
        if (!networkProvider!!) {
            mLatitude = -1.0
            mLongitude = -1.0
            updateDeviceStatus(DeviceInfo.DeviceStatus.NETWORK_PROVIDER, I18nUtils.getMsgString(R.string.work_attend_dk_permission_hight_accuracy_location, "mob_msg_0013"))
            return
        }
        // Reflects the last startLocation or permission result, not a fresh system check.
        if (mLocationPermission == -1) {//没有定位权限
            mLatitude = -1.0
            mLongitude = -1.0
            updateDeviceStatus(DeviceInfo.DeviceStatus.LOCATION_PERMISSION, I18nUtils.getMsgString(R.string.work_attend_location_permisssion_txt, "mob_msg_0011"))
            return
        }

        updateDeviceStatus(DeviceInfo.DeviceStatus.STATUS_OK, null)
    }

    /**
     * Subclasses override to show the status; remindStr is null only with STATUS_OK.
     */
    open fun updateDeviceStatus(deviceStatus: DeviceInfo.DeviceStatus, remindStr: String?) {
        RsLog.d("deviceStatus = ${deviceStatus}, remindStr = ${remindStr}")
    }

    /**
     * Public setters bypass the private set of the coordinate properties.
     */
    fun setLatitude(mLatitude: Double) {
        this.mLatitude = mLatitude
    }

    fun setLongitude(mLongitude: Double) {
        this.mLongitude = mLongitude
    }

    fun setLocationActualAddressStr(addressStr: String?) {
        // Null or empty input is ignored, so the current address is kept.
        if (addressStr.isNullOrEmpty()) {
            return
        }
        this.mLocationActualAddressStr = addressStr

    }
}
