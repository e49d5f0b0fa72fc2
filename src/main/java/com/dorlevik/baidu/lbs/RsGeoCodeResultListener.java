/*
 * Callback contract that RsLocationClient forwards GeoCoder results to, one method for forward
 * geocoding and one for reverse.
 */
package com.dorlevik.baidu.lbs;

import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

public interface RsGeoCodeResultListener {
    /**
     * 地址解析结果回调
     */
    void onGetGeoCodeResult(GeoCodeResult result);

    /**
     * 反地址解析结果回调
     */
    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
