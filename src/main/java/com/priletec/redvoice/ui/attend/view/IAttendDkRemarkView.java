/*
 * Bridge for a remark request: it supplies the id and text and receives the outcome.
 */
package com.priletec.redvoice.ui.attend.view;

public interface IAttendDkRemarkView {
    String getKqDataId4AttendDkRemark();

    String getKqContent4AttendDkRemark();

    void onFinish4AttendDkRemark(boolean isSuccess);
}
