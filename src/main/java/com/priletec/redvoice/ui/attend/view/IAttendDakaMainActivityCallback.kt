/*
 * Declares two no-argument hooks for a clock-in screen; implementers decide what each does.
 */
package com.priletec.redvoice.ui.attend.view

/**
 * <p>
 * description：考勤管理打卡界面回调接口
 * </p>
 */
interface IAttendDakaMainActivityCallback {
    fun launchKqCensus()
    fun onRefreshKqListData()
}
