// Stand-in for Baidu Location SDK: gives the point set by the run (system properties stub.location.lat/lng/address, else a fixed point) to its listeners on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mFix = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) return;
            BDLocation location = locate();
            for (BDAbstractLocationListener l : new ArrayList<>(mListeners)) l.onReceiveLocation(location);
            int span = mOption.scanSpan >= 1000 ? mOption.scanSpan : (mOption.autoNotify ? 1000 : 0);
            if (span > 0) mHandler.postDelayed(this, span);
        }
    };

    /**
     * The context is ignored in this stub, unlike the Baidu client, which needs it to run.
     */
    public LocationClient(Context context) { }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) { mListeners.remove(listener); }

    public void setLocOption(LocationClientOption option) {
        if (option != null) mOption = option;
    }

    public boolean isStarted() { return mStarted; }

    public void start() {
        mHandler.removeCallbacks(mFix);
        mStarted = true;
        mHandler.post(mFix);
    }

    public void restart() { start(); }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mFix);
    }

    private static double prop(String name, double def) {
        try {
            return Double.parseDouble(System.getProperty(name));
        } catch (RuntimeException e) {
            return def;
        }
    }

    /**
     * Every fix is built from the system properties stub.location.lat and stub.location.lng,
     * falling back to fixed defaults when a value is missing or cannot be parsed, rather than from
     * GPS or network as in the Baidu SDK. locType only mirrors the openGps option.
     */
    private BDLocation locate() {
        BDLocation loc = new BDLocation();
        loc.latitude = prop("stub.location.lat", Places.DEFAULT_LAT);
        loc.longitude = prop("stub.location.lng", Places.DEFAULT_LNG);
        LatLng point = new LatLng(loc.latitude, loc.longitude);
        List<PoiInfo> near = Places.nearest(point, 3);
        loc.radius = 15f;
        loc.locType = mOption.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        loc.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        loc.coorType = mOption.coorType;
        loc.province = Places.province(point);
        if (mOption.isNeedAddress) {
            loc.addrStr = System.getProperty("stub.location.address", near.get(0).address);
        }
        if (mOption.isNeedLocationDescribe) {
            loc.locationDescribe = "在" + near.get(0).name + "附近";
        }
        if (mOption.needPoiList) {
            loc.poiList = new ArrayList<>();
            for (PoiInfo p : near) loc.poiList.add(new Poi(p.name, p.address));
        }
        return loc;
    }
}
