/*
 * Shows the user's live position on a map together with every attendance area passed in the
 * intent. Each area is drawn as a shaded circle of its effective range, a marker and a text window
 * with its address and range. onCreate configures the map and location client, asks for location
 * permission through startLocation and draws the areas; tracking starts right away or, after a
 * grant, from resultForRequestPermissions. Each fix goes to onLocationChange, which updates the
 * address line and the location dot and centers the map on the first fix only. The activity's
 * lifecycle callbacks drive the MapView and the location client.
 */
package com.priletec.redvoice.ui.attend

import android.Manifest
import android.os.Bundle
import android.widget.TextView

import com.baidu.location.BDLocation
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.CircleOptions
import com.baidu.mapapi.map.InfoWindow
import com.baidu.mapapi.map.MapStatusUpdate
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.map.OverlayOptions
import com.baidu.mapapi.model.LatLng
import com.priletec.redvoice.R
import com.priletec.redvoice.module.i18n.I18nUtils
import com.priletec.redvoice.ui.attend.bean.AttendKqInitBean
import com.priletec.redvoice.ui.base.RTTitleBarBaseActivity
import com.priletec.rsbaselib.utils.EXTRA
import com.dorlevik.baidu.lbs.RsLocationChangeListener
import com.dorlevik.baidu.lbs.RsLocationClient
import com.dorlevik.log.RsLog

class AttendKqRangeMapActivity : RTTitleBarBaseActivity(), RsLocationChangeListener {

    /**
     * Built in onCreate before startLocation can run, and destroyed in onDestroy.
     */
    private lateinit var mRsLocationClient: RsLocationClient

    private var mBaiduMap: BaiduMap? = null

    /**
     * Stays false until the first fix has centered the map; after that, fixes only move the
     * location dot.
     */
    private var mFirstLocation = false

    private var mAttendKqInitBean: AttendKqInitBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.attend_kq_range_map_activity)

        // A missing extra yields null, and then no areas are drawn.
        mAttendKqInitBean = intent.getSerializableExtra(EXTRA.DATA) as AttendKqInitBean?
        val builder = RsLocationClient.Builder(applicationContext)
        val clientOption = builder.getDefaultOption(2000)
        clientOption.setOpenAutoNotifyMode()

        mRsLocationClient = builder.locationChangeListener(this).locationClientOption(clientOption).build()

        val mapView = findViewById<MapView>(R.id.attendKqRangeMapView)
        mBaiduMap = mapView.map
        val mapStatus = MapStatusUpdateFactory.zoomTo(18.0f)
        mBaiduMap!!.setMapStatus(mapStatus)
        mBaiduMap!!.setMyLocationEnabled(true)

        //设置地图模式为普通
        mBaiduMap!!.mapType = BaiduMap.MAP_TYPE_NORMAL
        // 修改为自定义marker
        val mBitmapDescriptor =
                BitmapDescriptorFactory.fromResource(R.mipmap.attend_kq_range_map_location_icon)
        // NORMAL mode leaves the camera alone when the position changes, false turns off the
        // direction indicator, and the custom bitmap replaces the default dot.
        val config =
                MyLocationConfiguration(
                        MyLocationConfiguration.LocationMode.NORMAL,
                        false,
                        mBitmapDescriptor
                )
        mBaiduMap!!.setMyLocationConfiguration(config)

        startLocation()

        if (mAttendKqInitBean != null) {
            RsLog.d("mAttendKqInitBean = $mAttendKqInitBean")
            val geoLocationList = mAttendKqInitBean!!.geoLocationList
            // A null or empty list draws nothing and shows no info windows.
            if (geoLocationList != null && geoLocationList.size > 0) {
                val mapInfoWindowList = ArrayList<InfoWindow>()
                for (geoLocationBean in geoLocationList) {
                    RsLog.d("bean = $geoLocationBean")
                    val ll = LatLng(geoLocationBean.latitude, geoLocationBean.longitude)

                    //准备 圆点 的数据
                    val kqRegionOptions: OverlayOptions =
                            CircleOptions().center(ll).radius(geoLocationBean.effectiveRange)
                                    .fillColor(0x200000FF)
                    //在地图上显示圆点
                    mBaiduMap!!.addOverlay(kqRegionOptions)

                    //准备 marker 的数据
                    val bitmap =
                            BitmapDescriptorFactory.fromResource(
                                    R.mipmap.attend_kq_range_map_kq_point_icon
                            )
                    val kqPointOptions: OverlayOptions =
                            MarkerOptions().position(ll).icon(bitmap)
                    //在地图上显示marker
                    mBaiduMap!!.addOverlay(kqPointOptions)

                    //准备 InfoWindow 的数据
                    val textView = TextView(applicationContext)
                    textView.setBackgroundResource(R.mipmap.attend_kq_range_map_kq_point_bg)
                    textView.setTextSize(12.0f)
                    textView.setTextColor(resources.getColor(R.color.rs_white))
                    var remind = I18nUtils.getMsgString(
                            R.string.work_attend_kq_range_map_remind,
                            "dynamic_msg_kq_range_map_remind",
                            geoLocationBean.kqAddress,
                            geoLocationBean.effectiveRange
                    )
                    // Translated text may carry a literal backslash followed by n; each such
                    // two-character pair becomes a real line break, so an address and range
                    // separated by it show on two lines.
                    remind = remind.replace("\\n", "\n", false)
                    // Any format placeholders left in the message are filled with the area's
                    // address and range, in that order.
                    remind = String.format(
                            remind,
                            geoLocationBean.kqAddress,
                            geoLocationBean.effectiveRange
                    )
                    textView.text = remind

                    //准备 弹窗 的数据
                    val mapInfoWindow = InfoWindow(textView, ll, -50)

                    //加入到 弹窗列表
                    mapInfoWindowList.add(mapInfoWindow)
                }
                //在地图上显示弹窗
                mBaiduMap!!.showInfoWindows(mapInfoWindowList)
            }
        }
    }

    private fun startLocation() {
        val permissionArr =
                arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                )

        // When permission is not yet granted, the method returns here and location waits for
        // resultForRequestPermissions with the same 1001 code, which calls startLocation again on
        // a grant.
        if (!requestPermission(permissionArr, 1001)) {
            return
        }

        // 开始定位
        mRsLocationClient.start()
    }

    override fun resultForRequestPermissions(requestCode: Int, hasPermission: Boolean) {
        super.resultForRequestPermissions(requestCode, hasPermission)
        // Other request codes are left to the base class.
        if (requestCode == 1001) {
            if (hasPermission) {
                startLocation()
            } else {
                // A denial leaves the map without location updates and asks the user to grant the
                // permission by hand.
                showManualPermissionDialog(R.string.work_attend_location_permisssion_txt)
            }
        }
    }

    /**
     * 当前位置变化
     *
     * @param location
     */
    override fun onLocationChange(location: BDLocation?) {
        // A null fix is ignored, leaving the last dot and address text as they are.
        if (null == location) {
            return
        }
        RsLog.d("location.getLatitude() = " + location.getLatitude())
        RsLog.d("location.getLongitude() = " + location.getLongitude())
        RsLog.d("location.getAddrStr() = " + location.getAddrStr())
        RsLog.d("location.getLocationDescribe() = " + location.getLocationDescribe())
        RsLog.d("location.direction = " + location.getDirection())

        val tvLocation = findViewById<TextView>(R.id.attendKqRangeLocationTv)
        val locationDesc = I18nUtils.getMsgString(
                R.string.work_attend_kq_range_map_location,
                "dynamic_msg_cur_location",
                location.getAddrStr()
        )
        tvLocation.text = locationDesc

        // 构造定位数据
        val locData =
                MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        // 此处设置开发者获取到的方向信息，顺时针0-360
                        .direction(location.getDirection())
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude())
                        .build()
        // 设置定位数据, 只有先允许定位图层后设置数据才会生效，参见 mBaiduMap.setMyLocationEnabled(true)
        mBaiduMap!!.setMyLocationData(locData)
        // Only the first fix moves the camera, so later fixes don't pull the map back while the
        // user pans it.
        if (!mFirstLocation) {
            mFirstLocation = true
            val latLng = LatLng(location.getLatitude(), location.getLongitude())
            //设置地图中心点
            val u: MapStatusUpdate = MapStatusUpdateFactory.newLatLng(latLng)
            mBaiduMap!!.animateMapStatus(u)
        }
    }

    /**
     * The MapView must get the activity's resume and pause; it is looked up each time rather than
     * kept in a field.
     */
    override fun onResume() {
        val mapView = findViewById<MapView>(R.id.attendKqRangeMapView)
        mapView.onResume()
        super.onResume()
    }

    override fun onPause() {
        val mapView = findViewById<MapView>(R.id.attendKqRangeMapView)
        mapView.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        // The client is destroyed before the map is torn down, so no further fixes reach
        // setMyLocationData on a map that is being destroyed.
        mRsLocationClient.destroy()
        // 关闭定位图层
        mBaiduMap!!.isMyLocationEnabled = false
        val mapView = findViewById<MapView>(R.id.attendKqRangeMapView)
        mapView.onDestroy()
        super.onDestroy()
    }
}
