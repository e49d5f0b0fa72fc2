// Stand-in for Baidu Search SDK: geocoding and reverse geocoding answered from the place list, delivered on the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class GeoCoder {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener mListener;
    private boolean mDestroyed;

    private GeoCoder() { }
    public static GeoCoder newInstance() { return new GeoCoder(); }
    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) { mListener = listener; }

    /** Returns false when the request can't be sent (destroyed, or no address). */
    public boolean geocode(GeoCodeOption option) {
        if (mDestroyed || option == null || option.address == null) return false;
        GeoCodeResult result = new GeoCodeResult();
        // Only the address is matched against the place list and the option's city is ignored,
        // whereas Baidu's geocoder searches within the given city.
        PoiInfo place = Places.find(option.address);
        if (place == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.location = place.location;
            result.address = place.address;
        }
        mHandler.post(() -> {
            if (mListener != null && !mDestroyed) mListener.onGetGeoCodeResult(result);
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (mDestroyed || option == null || option.location == null) return false;
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        List<PoiInfo> pois = Places.nearest(option.location, 5);
        PoiInfo nearest = pois.get(0);
        result.address = nearest.address;
        result.sematicDescription = nearest.name + "附近" + nearest.distance + "米";
        result.poiList = pois;
        mHandler.post(() -> {
            if (mListener != null && !mDestroyed) mListener.onGetReverseGeoCodeResult(result);
        });
        return true;
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }
}
