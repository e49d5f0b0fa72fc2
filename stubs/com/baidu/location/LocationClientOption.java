// Stand-in for Baidu Location SDK: what a fix should contain and how often it repeats.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    public boolean isNeedAddress;
    public boolean isNeedLocationDescribe;
    boolean needPoiList;
    boolean openGps;
    boolean autoNotify;
    String coorType = "gcj02";
    int scanSpan;
    LocationMode locationMode = LocationMode.Hight_Accuracy;

    public LocationMode getLocationMode() { return locationMode; }
    public void setLocationMode(LocationMode mode) { locationMode = mode; }
    public String getCoorType() { return coorType; }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    public int getScanSpan() { return scanSpan; }
    /** Fixes repeat every span milliseconds when it is 1000 or more; otherwise one fix per start. */
    public void setScanSpan(int span) { scanSpan = span; }
    public void setIsNeedAddress(boolean need) { isNeedAddress = need; }
    public void setIsNeedLocationDescribe(boolean need) { isNeedLocationDescribe = need; }
    public void setIsNeedLocationPoiList(boolean need) { needPoiList = need; }
    public void setOpenGps(boolean open) { openGps = open; }
    /** Repeats fixes every second while the client runs, even with no scan span. */
    public void setOpenAutoNotifyMode() { autoNotify = true; }

    // Device sensors, simulated-GPS filtering, RGC versions and the service process have no meaning here.
    public void setNeedDeviceDirect(boolean need) { }
    public void setNeedNewVersionRgc(boolean need) { }
    public void setIgnoreKillProcess(boolean ignore) { }
    public void setEnableSimulateGps(boolean enable) { }
    public void setWifiCacheTimeOut(int ms) { }
}
