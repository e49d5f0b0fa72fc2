// Stand-in for Baidu Map SDK: a plain view holding a BaiduMap; no map is drawn.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap mMap = new BaiduMap();

    public MapView(Context context) { super(context); }
    public MapView(Context context, AttributeSet attrs) { super(context, attrs); }
    public BaiduMap getMap() { return mMap; }
    public void onResume() { }
    public void onPause() { }

    public void onDestroy() {
        mMap.overlays.clear();
        mMap.infoWindows.clear();
    }
}
