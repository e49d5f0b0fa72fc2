/*
 * Callbacks from the places dialog: refresh requests and the chosen PoiInfo.
 */
package com.priletec.redvoice.ui.attend.view;

import com.baidu.mapapi.search.core.PoiInfo;

// 定位接口回调
public interface IAttendDKMainCallBack {
    // 通知刷新定位
    void onRefreshLocation();

    void onLocationCallBack(PoiInfo poi);
}
