// Stand-in for Baidu Map SDK: the map state behind a MapView (zoom, centre, overlays, info windows, my-location layer), kept in fields and lists.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    final List<OverlayOptions> overlays = new ArrayList<>();
    final List<InfoWindow> infoWindows = new ArrayList<>();
    float zoom = 12f;
    LatLng center;
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;
    MyLocationConfiguration myLocationConfiguration;
    MyLocationData myLocationData;

    BaiduMap() { }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.zoom != null) zoom = update.zoom;
        if (update.target != null) center = update.target;
    }

    /** No animation here: the change applies at once. */
    public void animateMapStatus(MapStatusUpdate update) { setMapStatus(update); }
    public int getMapType() { return mMapType; }
    public void setMapType(int type) { mMapType = type; }
    public boolean isMyLocationEnabled() { return mMyLocationEnabled; }
    public void setMyLocationEnabled(boolean enabled) { mMyLocationEnabled = enabled; }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    /** Only takes effect while the my-location layer is enabled. */
    public void setMyLocationData(MyLocationData data) {
        if (mMyLocationEnabled) myLocationData = data;
    }

    public void addOverlay(OverlayOptions options) { overlays.add(options); }

    public void showInfoWindows(List<InfoWindow> windows) {
        infoWindows.clear();
        infoWindows.addAll(windows);
    }
}
