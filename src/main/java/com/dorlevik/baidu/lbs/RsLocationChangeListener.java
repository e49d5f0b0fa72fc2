/*
 * Receives each location fix that RsLocationClient relays from the SDK.
 */
package com.dorlevik.baidu.lbs;

import com.baidu.location.BDLocation;

public interface RsLocationChangeListener {
    /**
     * 定位结果
     */
    void onLocationChange(BDLocation location);
}
