/*
 * Wraps the Baidu location SDK's LocationClient and a GeoCoder behind one object built through its
 * Builder. Location fixes go from the SDK into an RsLocationListener, which calls back into this
 * client, which hands them to the listener given to the Builder. GeoCoder results arrive on this
 * client and are passed to the listener set with setGeoCoderResultListener. That listener must be
 * set before geocode or reverseGeoCode, or the request is dropped. Call destroy when the client is
 * no longer needed.
 */
package com.dorlevik.baidu.lbs;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * @title 百度定位客户端
 */
public class RsLocationClient implements RsLocationChangeListener, OnGetGeoCoderResultListener {

    private LocationClient mLocationClient = null;
    /**
     * Bridge registered with the SDK; it holds this client as its callback, so SDK fixes reach
     * onLocationChange below.
     */
    private RsLocationListener mRsLocationListener = null;
    private RsLocationChangeListener mRsLocationChangeListener = null;
    private GeoCoder mGeoCoder = null;
    /**
     * Null until setGeoCoderResultListener is called; geocode and reverseGeoCode return early
     * while it is null.
     */
    private RsGeoCodeResultListener mGeoCoderResultListener = null;

    public RsLocationClient(Builder builder) {
        mRsLocationListener = new RsLocationListener(this);
        mRsLocationChangeListener = builder.rsLocationChangeListener;

        // Calls getApplicationContext, so the Builder's context must be non-null.
        mLocationClient = new LocationClient(builder.context.getApplicationContext());
        mLocationClient.registerLocationListener(mRsLocationListener); // 注册监听函数
        // build() makes sure this option is non-null; calling the constructor directly skips that
        // default.
        mLocationClient.setLocOption(builder.locationClientOption);

        mGeoCoder = GeoCoder.newInstance();
        mGeoCoder.setOnGetGeoCodeResultListener(this);
    }

    @Override
    public void onLocationChange(BDLocation location) {
        // The location listener is optional; with none set, fixes are dropped.
        if (null != mRsLocationChangeListener) {
            mRsLocationChangeListener.onLocationChange(location);
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        if (mGeoCoderResultListener != null) {
            mGeoCoderResultListener.onGetGeoCodeResult(result);
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (mGeoCoderResultListener != null) {
            mGeoCoderResultListener.onGetReverseGeoCodeResult(result);
        }
    }

    /**
     * 开启定位
     */
    public void start() {
        // Stopping a running client first means start always begins a new session instead of
        // calling start on one already running.
        if (mLocationClient.isStarted()) {
            mLocationClient.stop();
        }

        mLocationClient.start();
    }

    /**
     * 重新定位
     */
    public void restart() {
        if (mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
        mLocationClient.restart();
    }

    /**
     * 关闭定位
     */
    public void stop() {
        mLocationClient.stop();
    }

    /**
     * 当不需要使用时，销毁所有监听
     */
    public void destroy() {
        // Unregisters before stopping so no further fixes arrive through the bridge; nothing here
        // recreates mGeoCoder, so later geocode calls reach the destroyed GeoCoder.
        mLocationClient.unRegisterLocationListener(mRsLocationListener);
        mLocationClient.stop();
        mGeoCoder.destroy();
    }

    public LocationClient getLocationClient() {
        return mLocationClient;
    }

    public void setGeoCoderResultListener(RsGeoCodeResultListener resultListener) {
        mGeoCoderResultListener = resultListener;
    }

    public void geocode(String inPutAddress) {
        // Passes the same string as both city and address of the GeoCodeOption.
        geocode(inPutAddress, inPutAddress);
    }

    public void geocode(String inPutCity, String inPutAddress) {
        // Without a result listener the answer would have nowhere to go, so no request is sent and
        // only a debug log is written.
        if (mGeoCoderResultListener == null) {
            Log.d("RsLocationClient", "you need to call setGeoCoderResultListener() first.");
            return;
        }

        // The result comes back through onGetGeoCodeResult above, which forwards it.
        mGeoCoder.geocode(new GeoCodeOption().city(inPutCity).address(inPutAddress));
    }


    public void reverseGeoCode(ReverseGeoCodeOption reverseGeoCodeOption) {
        if (mGeoCoderResultListener == null) {
            Log.d("RsLocationClient", "you need to call setGeoCoderResultListener() first.");
            return;
        }

        mGeoCoder.reverseGeoCode(reverseGeoCodeOption);
    }

    /**
     * Collects the context, an optional LocationClientOption, an optional location listener and a
     * scan span, which build() turns into a client.
     */
    public static final class Builder {

        Context context;
        LocationClientOption locationClientOption;
        RsLocationChangeListener rsLocationChangeListener;
        /**
         * Defaults to 0 and is read only by getDefaultOption(), so it has no effect when an
         * explicit option is supplied.
         */
        int scanSpan;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder locationClientOption(LocationClientOption option) {
            locationClientOption = option;
            return this;
        }

        public Builder scanSpan(int span) {
            scanSpan = span;
            return this;
        }

        public Builder locationChangeListener(RsLocationChangeListener listener) {
            rsLocationChangeListener = listener;
            return this;
        }

        public LocationClientOption getDefaultOption() {
            return getDefaultOption(scanSpan);
        }

        public LocationClientOption getDefaultOption(int span) {
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);       //可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
            option.setCoorType("bd09ll");       //可选，默认gcj02，设置返回的定位结果坐标系，如果配合百度地图使用，建议设置为bd09ll;
            option.setScanSpan(span);           //可选，默认0，即仅定位一次，设置发起定位请求的间隔，需要大于等于1000ms才是有效的
            option.setIsNeedAddress(true);              //可选，设置是否需要地址信息，默认不需要
            option.setIsNeedLocationDescribe(true);     //可选，设置是否需要地址描述
            option.setNeedDeviceDirect(true);           //可选，设置是否需要设备方向结果
            option.setNeedNewVersionRgc(true);      //可选，设置是否需要最新版本的地址信息。默认需要，即参数为true
            option.setIgnoreKillProcess(false);     //可选，默认true，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认杀死
            option.setIsNeedLocationPoiList(true);      //可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList获取
            option.setOpenGps(true);        //可选，默认false,设置是否使用gps
            option.setEnableSimulateGps(false);     //可选，默认false，设置是否需要过滤gps仿真结果，默认需要
            // 5 * 60 * 1000 = 300000 ms, five minutes.
            option.setWifiCacheTimeOut(5 * 60 * 1000);      //可选，如果设置了该接口，首次启动定位时，会先判断当前WiFi是否超出有效期，若超出有效期，会先重新扫描WiFi，然后定位

            return option;
        }

        public RsLocationClient build() {
            // Falls back to defaults using the current scanSpan; for example, scanSpan(3000) with
            // no option gives a default option whose scan span is 3000.
            if (locationClientOption == null) {
                locationClientOption = getDefaultOption();
            }
            return new RsLocationClient(this);
        }
    }

}
