// Stand-in for Baidu Map SDK: makes zoom and centre changes.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
    public static MapStatusUpdate zoomTo(float zoom) { return new MapStatusUpdate(zoom, null); }
    public static MapStatusUpdate newLatLng(LatLng latLng) { return new MapStatusUpdate(null, latLng); }
}
