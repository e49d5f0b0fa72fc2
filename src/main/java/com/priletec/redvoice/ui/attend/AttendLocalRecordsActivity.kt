/*
 * Shows the attendance records kept in the local database as a pull-to-refresh list. onCreate
 * creates the database manager and then loads the first page of data itself. Each later pull from
 * the top reloads every record through onRefreshListView. Each row is built as a single multi-line
 * text block, and optional sections are left out when their field is empty.
 */
package com.priletec.redvoice.ui.attend

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.priletec.redvoice.R
import com.priletec.redvoice.ui.attend.db.record.AttendRecord
import com.priletec.redvoice.ui.attend.db.record.WorkAttendDbManager
import com.priletec.redvoice.ui.base.RTBaseRecyclerViewActivity
import com.priletec.redvoice.utils.TimeUtils
import com.priletec.rsbaselib.ui.base.recyclerView.EHRRVBaseVieHolder
import com.dorlevik.rssdk.view.pulltorefresh.PullToRefreshBase

class AttendLocalRecordsActivity : RTBaseRecyclerViewActivity<AttendRecord>() {

    /**
     * Set in onCreate before the first refresh. onRefreshListView dereferences it with !!, so no
     * refresh may run before onCreate has assigned it.
     */
    var mWorkAttendDbManager: WorkAttendDbManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mWorkAttendDbManager = WorkAttendDbManager()
        // Must come after the manager is assigned, because the refresh reads from it straight
        // away.
        onRefreshListView()
    }

    override fun initRVRefreshMode(): PullToRefreshBase.Mode {
        return PullToRefreshBase.Mode.PULL_FROM_START
    }

    override fun getRVCreateItemLayoutId(viewType: Int): Int {
        return R.layout.attend_local_records_item_layout
    }

    override fun onRefreshListView() {
        // The query runs on the calling thread. Only the adapter update is deferred, by 200 ms,
        // through postDelay.
        val listRecord = mWorkAttendDbManager!!.requestAttendRecords()
        postDelay(Runnable {
            this@AttendLocalRecordsActivity.notifyDataSetChanged4Adapter(listRecord)
        }, 200)
    }

    override fun onRVBindItemViewHolder(holder: EHRRVBaseVieHolder, viewPosition: Int, realPosition: Int, data: AttendRecord) {
        val contentTV = holder.itemView.findViewById<View>(R.id.attend_local_records_item_content_tv) as TextView
        val contentTotalSB = StringBuilder()

        contentTotalSB.append("用户名：")
                .append(data.userName)
                .append(" | ")
                .append("用户ID：")
                .append(data.userId)
                .append("\n")
                .append("考勤时间：")
                .append(TimeUtils.timestampToDateStr(data.c_date * 1000, "yyyy-MM-dd HH:mm:ss"))
                .append("\n")
                .append("\n")

        // TextUtils.isEmpty treats null and "" alike, so the step section appears only when
        // stepLog holds text.
        if (!TextUtils.isEmpty(data.stepLog)) {
            contentTotalSB.append("程序执行步骤：")
                    .append(data.stepLog)
                    .append("\n")
                    .append("\n")
        }

        contentTotalSB.append("考勤信息：")
                .append(data.content)
                .append("\n")
                .append("\n")

        if (!TextUtils.isEmpty(data.reqResult)) {
            contentTotalSB.append("考勤结果：")
                    .append(data.reqResult)
                    .append("\n")
                    .append("\n")
        }

        contentTotalSB.append("状态码：")
                .append(data.statusCode)
                .append(" | ")
                .append("状态值：")
                .append(data.statusContent)

        // The device section brings its own leading blank lines, so the text never ends with a
        // trailing newline when that section is absent.
        if (!TextUtils.isEmpty(data.deviceContent)) {
            contentTotalSB.append("\n")
                    .append("\n")
                    .append("设备信息：")
                    .append(data.deviceContent)
        }

        contentTV.text = contentTotalSB.toString()
    }
}
