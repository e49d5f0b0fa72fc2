/*
 * Supplies startDate and endDate for the list request and receives the items, or null on error or
 * stop.
 */
package com.priletec.redvoice.ui.attend.view;

import com.priletec.redvoice.ui.attend.bean.AttendMainKqCensusItemBean;

import java.util.List;

public interface IAttendKqListView {
    String getStartDate4KqList();

    String getEndDate4KqList();

    void onFinish4KqList(List<AttendMainKqCensusItemBean> list);
}
