/*
 * Shows the saved sound records in a pull-to-refresh list grouped under month headers. A
 * background task loads the records from the database and marks the first record of each month by
 * filling its temp_title_str, which binding then shows or hides. A tap opens the detail screen
 * with request code 1002 and stores the tapped position in mSelection. The result for that code
 * either removes the row or reloads that one record. A long press asks for confirmation, then
 * deletes the record's files, its database row and its list row, passing the month header on to
 * the next item when needed.
 */
package com.priletec.redvoice.ui.fragment

import android.app.Dialog
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.priletec.redvoice.R
import com.priletec.redvoice.db.SoundRecordBean
import com.priletec.redvoice.db.SoundRecordDbManager
import com.priletec.redvoice.ui.SoundRecordDetailActivity
import com.priletec.redvoice.utils.TimeUtils
import com.priletec.rsbaselib.ui.base.recyclerView.EHRRVBaseVieHolder
import com.priletec.rsbaselib.ui.fragment.EHRBaseRecyclerViewFragment
import com.priletec.rsbaselib.utils.EXTRA
import com.priletec.rsbaselib.view.dialog.IDialogClickListener
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.module.asynctask.AsyncTaskCallableImp
import com.dorlevik.rssdk.module.asynctask.AsyncTaskUtils
import com.dorlevik.rssdk.view.pulltorefresh.PullToRefreshBase

import java.io.File
import java.util.Calendar

/**
 * 录音列表
 */
class SoundRecordListFragment : EHRBaseRecyclerViewFragment<SoundRecordBean>() {

    /**
     * Created in onActivityCreated before the first refresh; every later use dereferences it with
     * !!, so it must exist before any load or delete runs.
     */
    private var mSoundRecordDbManager: SoundRecordDbManager? = null

    /**
     * Position of the last tapped item, kept so the result for request 1002 can find the same row
     * again.
     */
    private var mSelection = 0

    /**
     * Pixel size from R.dimen.rs_media. It is used both as the gap below every item and as the
     * extra top padding of a header on the first row.
     */
    private var mDividerHeight = 0

    override fun initRVRefreshMode(): PullToRefreshBase.Mode {
        return PullToRefreshBase.Mode.PULL_FROM_START
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mDividerHeight = resources.getDimensionPixelOffset(R.dimen.rs_media)
        RsLog.d("mDividerHeight = $mDividerHeight")

        // 数据库
        mSoundRecordDbManager = SoundRecordDbManager()
        // 刷新数据
        onRefreshListView()
    }

    override fun onRefreshListView() {
        AsyncTaskUtils.async(object : AsyncTaskCallableImp<List<SoundRecordBean>>() {
            override fun doInBackground(vararg params: Any?): List<SoundRecordBean> {
                // The header pass below only detects month changes when records arrive newest
                // first; in ascending order only the first record would get a header.
                val list: kotlin.collections.List<SoundRecordBean> = mSoundRecordDbManager!!.quertAllSoundRecord()
                if (list.isEmpty()) {
                    return list
                }

                // 转分组
                val calendar = Calendar.getInstance()
                // A record gets a header only when its c_date is at or below dayTime, the first
                // millisecond of the month of the last header. For example, a record from the 20th
                // sets dayTime to the 1st of that month at midnight. A later record from the 5th
                // is still above dayTime and gets no header, while one from the previous month
                // falls below it and starts a new header.
                var dayTime = list[0].c_date
                for (bean in list) {
                    if (bean.c_date <= dayTime) {
                        calendar.clear()
                        calendar.timeInMillis = bean.c_date
                        calendar[Calendar.DAY_OF_MONTH] = 1
                        calendar[Calendar.HOUR_OF_DAY] = 0
                        calendar[Calendar.MINUTE] = 0
                        calendar[Calendar.SECOND] = 0
                        calendar[Calendar.MILLISECOND] = 0

                        dayTime = calendar.timeInMillis

                        val timeStr = TimeUtils.timestampToDateStr(bean.c_date, "yyyy年M月")
                        bean.temp_title_str = timeStr
                    }
                }
                return list
            }

            override fun onPostExecute(result: List<SoundRecordBean>) {
                // Runs back on the UI side and replaces the adapter data with the grouped list.
                notifyDataSetChanged4Adapter(result)
            }
        })
    }

    override fun onRVItemClick(itemView: View?, position: Int) {
        super.onRVItemClick(itemView, position)
        mSelection = position
        val data = getRVAdapter().getItem(position)
        // 跳转去详情
        val intent = Intent(activity, SoundRecordDetailActivity::class.java)
        // Only the record id travels to the detail screen; the edited record is read back from the
        // database when the 1002 result arrives.
        intent.putExtra(EXTRA.DATA, data.get_id())
        activity!!.startActivityForResult(intent, 1002)
    }

    override fun onRVItemLongClick(itemView: View?, position: Int): Boolean {
        val data = getRVAdapter().getItem(position)

        val soundFileName = data.sound_file_name
        var nameStr = ""
        if (!TextUtils.isEmpty(soundFileName)) {
            // Strips the extension for display, so "memo.amr" shows as "memo"; a name with no dot
            // is kept whole.
            val index = soundFileName!!.lastIndexOf(".")
            nameStr = soundFileName.substring(0, if (-1 == index) soundFileName.length else index)
        }

        showNotifyDialog("是否删除记录 \"${nameStr}\" ?", "删除", "取消", false, object : IDialogClickListener {
            override fun onConfirmBtnClickByDialog(dialog: Dialog?) {
                // 删除记录
                delSoundRecordByPos(position)
            }

            override fun onCancelBtnClickByDialog(dialog: Dialog?) {
            }
        })
        // The confirm dialog is already shown at this point; the return value is just the base
        // class result.
        return super.onRVItemLongClick(itemView, position)
    }

    /**
     * 记录删除记录操作
     */
    private fun delSoundRecordByPos(position: Int) {
        // Deletes each linked file only when its path is non-empty and the file exists, ignoring
        // the delete results, then removes the database row. The adapter item is removed last
        // because notifyItemDel still reads it.
        val data = getRVAdapter().getItem(position)
        // 删除本地文件
        do {
            if (!TextUtils.isEmpty(data.sound_file_loc_path)) {
                val soundFile = File(data.sound_file_loc_path)
                if (soundFile.exists()) {
                    soundFile.delete()
                }
            }
            if (!TextUtils.isEmpty(data.text_file_loc_path)) {
                val textFile = File(data.text_file_loc_path)
                if (textFile.exists()) {
                    textFile.delete()
                }
            }
            if (!TextUtils.isEmpty(data.md_file_loc_path)) {
                val mdFile = File(data.md_file_loc_path)
                if (mdFile.exists()) {
                    mdFile.delete()
                }
            }

            // 删除数据库记录
            mSoundRecordDbManager!!.delSoundRecordById(data.get_id())
        } while (false)

        // 更新列表
        do {
            notifyItemDel(position)
        } while (false)

    }

    /**
     * If the removed item carried its month header, the header has to move to the following item,
     * or the rest of that month would lose its title.
     */
    private fun notifyItemDel(position: Int) {
        // 删除是否有标题头
        if (!(getRVAdapter().getItem(position) as SoundRecordBean).temp_title_str.isNullOrEmpty()) {

            // 更改后一个Item的标题头
            if (position + 1 < getRVAdapter().realItemCount) {
                val nextData = getRVAdapter().getItem(position + 1)

                val calendar = Calendar.getInstance()
                calendar.clear()
                calendar.timeInMillis = nextData.c_date
                calendar[Calendar.DAY_OF_MONTH] = 1
                calendar[Calendar.HOUR_OF_DAY] = 0
                calendar[Calendar.MINUTE] = 0
                calendar[Calendar.SECOND] = 0
                calendar[Calendar.MILLISECOND] = 0
                // The text comes from the next record's own c_date, so it always names that
                // record's month; a next item from another month just gets its existing header
                // again.
                nextData.temp_title_str = TimeUtils.timestampToDateStr(nextData.c_date, "yyyy年M月")
            }
        }

        // Removes the row from the adapter; the database and files are left untouched here.
        notifyItemRemoved4Adapter(position)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 1001 reloads the whole list from the database.
        if (1001 == requestCode) {
            onRefreshListView()
        } else if (1002 == requestCode) {
            // 记录页详情的结果返回
            do {
                if (null != data) {
                    // A true "extra_boolean" means the detail screen deleted the record, so only
                    // the list row has to go.
                    val isDel = data.getBooleanExtra("extra_boolean", false)
                    if (isDel) {
                        RsLog.d("requestCode = $requestCode, isDel = $isDel")
                        // 已经被删除
                        notifyItemDel(mSelection)
                        // Leaves the single-pass do-while loop and skips the reload below.
                        break
                    }
                }

                // 未删除
                val oldData = getRVAdapter().getItem(mSelection)
                val temp_title_str = oldData.temp_title_str

                // 避免修改名称后变回原名称
                val bean = mSoundRecordDbManager!!.quertSoundRecordById(oldData.get_id())
                bean.temp_title_str = temp_title_str
                // Swaps the item in place at the remembered position, so mSelection must still
                // point to the same record.
                getRVAdapter().datas[mSelection] = bean

                // 刷新数据，重新显示名称
                notifyItemChanged4Adapter(mSelection)
            } while (false)

        }
    }

    /**
     * Header padding is set on both branches because recycled views would otherwise keep padding
     * from an earlier row. Only the row at absolute position 0 gets the extra top space.
     */
    override fun onRVBindItemViewHolder(viewHolder: EHRRVBaseVieHolder, relativePosition: Int, absolutePosition: Int, itemData: SoundRecordBean) {
        val titleTv = viewHolder.itemView.findViewById<TextView>(R.id.sound_record_list_item_title_tv)
        val nameTv = viewHolder.itemView.findViewById<TextView>(R.id.sound_record_list_item_name_tv)
        val contentTv = viewHolder.itemView.findViewById<TextView>(R.id.sound_record_list_item_content_tv)
        val durationTv = viewHolder.itemView.findViewById<TextView>(R.id.sound_record_list_item_duration_tv)
        val dateTv = viewHolder.itemView.findViewById<TextView>(R.id.sound_record_list_item_date_tv)

        // 显示标题栏，月份
        val titleStr = itemData.temp_title_str
        if (titleStr.isNullOrEmpty()) {
            titleTv.visibility = View.GONE
        } else {
            titleTv.text = itemData.temp_title_str
            titleTv.visibility = View.VISIBLE
            if (absolutePosition == 0) {
                titleTv.setPadding(0, mDividerHeight, 0, 0)
            } else {
                titleTv.setPadding(0, 0, 0, 0)
            }
        }

        // 显示文件名称
        val soundFileName = itemData.sound_file_name
        var nameStr = ""
        if (!TextUtils.isEmpty(soundFileName)) {
            val index = soundFileName!!.lastIndexOf(".")
            nameStr = soundFileName.substring(0, if (-1 == index) soundFileName.length else index)
        }
        nameTv.text = nameStr
        // 显示录音时间
        durationTv.text = TimeUtils.getRecordDurationStr(itemData.sound_record_duration)
        // 显示创建日期
        dateTv.text = itemData.c_date_str.split(" ")[0]
        // 显示文件内容
        contentTv.text = itemData.text_short_content
    }

    override fun getRVItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Adds the divider gap below every item, including the last one.
        outRect.set(0, 0, 0, mDividerHeight)
    }

    override fun getRVCreateItemLayoutId(viewType: Int): Int {
        return R.layout.sound_record_list_item_layout
    }

}
