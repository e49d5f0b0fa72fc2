// Stand-in for Baidu Location SDK: one location fix, as the location client fills it.
package com.baidu.location;

import java.util.List;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    double latitude;
    double longitude;
    float radius;
    float direction;
    int locType;
    String time;
    String coorType;
    String province;
    String addrStr;
    String locationDescribe;
    List<Poi> poiList;

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public float getRadius() { return radius; }
    public float getDirection() { return direction; }
    public int getLocType() { return locType; }
    public String getTime() { return time; }
    public String getCoorType() { return coorType; }
    public String getProvince() { return province; }
    public String getAddrStr() { return addrStr; }
    public String getLocationDescribe() { return locationDescribe; }
    public List<Poi> getPoiList() { return poiList; }

    /** The fix is never simulated here, so there is no separate real location. */
    public BDLocation getRealLocation() { return null; }
    public int getMockGpsStrategy() { return 0; }
    public double getDisToRealLocation() { return 0; }
    public int getMockGpsProbability() { return 0; }
}
