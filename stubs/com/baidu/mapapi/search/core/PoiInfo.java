// Stand-in for Baidu Search SDK: one place of interest found near a point.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public LatLng location;
    /** Compass direction from the searched point to this place, e.g. "东北". */
    public String direction;
    /** Distance from the searched point, in metres. */
    public int distance;
}
