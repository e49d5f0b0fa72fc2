package com.priletec.redvoice.ui.attend.view;

import com.priletec.redvoice.ui.attend.bean.AttendKqInitBean;

/**
 * Supplies the location, time-sync state and init data for a clock-in and receives the outcome:
 * id, time and address on success, error text otherwise.
 */
public interface IAttendDkView {
    String getLocationAddress4AttendDk();

    String getLocationAddrName4AttendDk();

    String getLocationProvinceStr4AttendDk();

    String getLocationActualAddress4AttendDk();

    int getCoordinateType4AttendDk();

    double getLongitude4AttendDk();

    double getLatitude4AttendDk();

    boolean isLocalTimeSync4AttendDk();

    AttendKqInitBean getKqInitInfo4AttendDk();

    void onError4AttendDk(String errStr);

    void onSuccess4AttendDk(String kqId, String kqTime, String addr);

    void onFail4AttendDk(String errStr, String kqTime);
}
