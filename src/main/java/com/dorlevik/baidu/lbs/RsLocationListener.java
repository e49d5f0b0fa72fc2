/*
 * Adapts the Baidu SDK's location callback to RsLocationChangeListener. Each fix delivered to
 * onReceiveLocation is passed unchanged to the listener given at construction, or dropped if that
 * listener is null.
 */
package com.dorlevik.baidu.lbs;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

/**
 * @title 百度定位监听器
 */
public class RsLocationListener extends BDAbstractLocationListener {

    private RsLocationChangeListener mLocationChangeListener = null;

    public RsLocationListener(RsLocationChangeListener listener) {
        mLocationChangeListener = listener;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (mLocationChangeListener != null) {
            mLocationChangeListener.onLocationChange(location);
        }
    }

}
