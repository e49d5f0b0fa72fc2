package com.priletec.redvoice.ui.attend.view;

import com.priletec.redvoice.ui.attend.bean.AttendKqInitBean;

/**
 * Supplies the location, time-sync state and init data for a clock-in and receives the outcome:
 * the result status ("1", "1.1"), message and record id on success, the message and record id on
 * a failed or abnormal punch, the error text (null when cancelled) otherwise.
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

    void onSuccess4AttendDk(String resultStatus, String msg, String kqId);

    void onFail4AttendDk(String msg, String kqId);
}
