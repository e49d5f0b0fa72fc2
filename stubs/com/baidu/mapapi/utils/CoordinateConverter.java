// Stand-in for Baidu Map SDK utils: converts a GCJ-02 ("COMMON") point to Baidu's BD-09 coordinates.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    public enum CoordType { COMMON }

    private CoordType mFrom = CoordType.COMMON;
    private LatLng mCoord;

    public CoordinateConverter from(CoordType from) {
        mFrom = from;
        return this;
    }

    public CoordinateConverter coord(LatLng coord) {
        mCoord = coord;
        return this;
    }

    /** The published GCJ-02 to BD-09 transform. */
    public LatLng convert() {
        if (mCoord == null) return null;
        double xPi = Math.PI * 3000.0 / 180.0;
        double x = mCoord.longitude, y = mCoord.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * xPi);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
