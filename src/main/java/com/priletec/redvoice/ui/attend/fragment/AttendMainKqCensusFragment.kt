/*
 * Shows a calendar of attendance days as either a one-week row or a full month, the punch details
 * of a chosen day, and per-month counts of late, early-leave, missing and leave records.
 * onActivityCreated builds the adapter and controller, then updateView builds the calendar cells
 * on a background task, puts them in the adapter and asks the controller for data. onFinish4KqList
 * merges the returned records into the adapter's cells, restores the selected day and recounts the
 * summary. The adapter data, mCalendarItemSelectionPos and the four counters are shared by all
 * these steps. The adapter is created in onActivityCreated, so every path that dereferences it
 * with !! must run after that.
 */
package com.priletec.redvoice.ui.attend.fragment

import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.core.widget.NestedScrollView

import com.priletec.redvoice.R
import com.priletec.redvoice.module.calendar.CalendarUtils
import com.priletec.redvoice.module.calendar.bean.CalendarBean
import com.priletec.redvoice.module.i18n.I18nUtils
import com.priletec.redvoice.ui.attend.AttendKqSummaryActivity
import com.priletec.redvoice.ui.attend.adapter.AttendMainKqCalendarItemBuilder
import com.priletec.redvoice.ui.attend.bean.AttendMainKqCensusItemBean
import com.priletec.redvoice.ui.attend.controller.AttendKqListController
import com.priletec.redvoice.ui.attend.view.IAttendKqListView
import com.priletec.redvoice.utils.TimeUtils
import com.priletec.rsbaselib.ui.fragment.EHRBaseFragment
import com.priletec.rsbaselib.utils.EXTRA
import com.priletec.rsbaselib.utils.PublicUtils
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.app.adapter.CommonAdapter2
import com.dorlevik.rssdk.module.asynctask.AsyncTaskCallableImp
import com.dorlevik.rssdk.module.asynctask.AsyncTaskUtils
import com.dorlevik.rssdk.utils.SpannableUtils
import com.dorlevik.rssdk.utils.ViewUtils

import java.util.Calendar

class AttendMainKqCensusFragment : EHRBaseFragment(), View.OnClickListener, IAttendKqListView {
    /**
     * Only getOneMonthDateInfo receives this; the one-week path in updateView does not use it.
     */
    private val mFirstDayInWeek = CalendarUtils.FirstDayInWeek.SUNDAY

    private lateinit var mInflater: LayoutInflater
    /**
     * Holds one item per calendar cell; onFinish4KqList overwrites entries of its datas list in
     * place with server records, and the start/end date getters read its first and last entries.
     */
    private var mCalendarAdapter: CommonAdapter2<AttendMainKqCensusItemBean>? = null
    private var mAttendMainKqCalendarItemBuilder: AttendMainKqCalendarItemBuilder? = null
    private var mAttendKqListController: AttendKqListController? = null // 考勤记录列表 - 数据层
    private var mAttendKqRecordByDateDialogFragment: AttendKqRecordByDateDialogFragment? = null

    /**
     * Only DAY_OF_MONTH and MONTH are changed after setup, in onClick; its time of day is zeroed
     * in onActivityCreated. The same instance is given to the item builder and its millis go to
     * the summary screen.
     */
    private var mCalendarToShow: Calendar = Calendar.getInstance() // 要显示的月份
    /**
     * After onActivityCreated this is midnight of today; updateView uses it to preselect today in
     * month mode.
     */
    private val mToDayCalendar: Calendar = Calendar.getInstance() // 当天
    private var mCalendarItemWidth: Int = 0
    /**
     * true selects getOneWeekDateInfo (one row), false selects getOneMonthDateInfo (full month);
     * the fold icon toggles it.
     */
    private var mCalendarFold: Boolean = true // 日历的显示方式：月大历  or 周小历

    // 上个月、下个月
    private lateinit var mAttendPreMonthKqTv: TextView
    private lateinit var mAttendNextMonthKqTv: TextView
    // 当前月考勤汇总 - 控件
    private lateinit var mAttendCurMonthKqTv: TextView
    private lateinit var mAttendChidaoTv: TextView
    private lateinit var mAttendZaotuiTv: TextView
    private lateinit var mAttendQuekaTv: TextView
    private lateinit var mAttendQingjiaTv: TextView
    // 日历打卡列表
    private lateinit var mAttendKqCalendarTitleTv: TextView
    internal lateinit var mAttendKqGridView: GridView
    private lateinit var mAttendKqFoldImgView: ImageView
    // 打卡详情展示
    private lateinit var mAttendKqInfoLayout: LinearLayout
    private lateinit var mAttendKqInfoItemLineView: View

    /**
     * All four counters are reset at the start of onFinish4KqList and only calculateKqStatus
     * increments them.
     */
    private var mChidaoNum = 0
    private var mZaotuiNum = 0
    private var mQuekaNum = 0
    private var mQingjiaNum = 0
    /**
     * Index into the adapter data of the selected day, or -1 for none. updateView resets it,
     * onPostExecute sets it to the first cell matching the target timestamp, and
     * buildAttendKqInfoLayout sets it on a valid tap.
     */
    private var mCalendarItemSelectionPos = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mInflater = inflater
        return inflater.inflate(R.layout.attend_main_kq_census_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // titleBar
        view.findViewById<LinearLayout>(R.id.rs_base_titlebar_left_layout).setOnClickListener { activity?.finish() }
        view.findViewById<TextView>(R.id.rs_base_titlebar_content_tv).setText(I18nUtils.getString(R.string.activity_title_attend_kq_census_main))
        val tvTitleBarRight = view.findViewById<TextView>(R.id.rs_base_titlebar_right_tv)
        tvTitleBarRight.setTextColor(resources.getColor(R.color.rs_white))
        tvTitleBarRight.text = "打卡记录"
        // The long-press dialog is created once and reused; it opens only when a day is selected
        // and that day is not in the future.
        tvTitleBarRight.setOnLongClickListener {
            RsLog.d("查看所有打卡记录.")
            if (null == mAttendKqRecordByDateDialogFragment) {
                mAttendKqRecordByDateDialogFragment = AttendKqRecordByDateDialogFragment()
            }
            // The range check covers the -1 "no selection" value; mCalendarAdapter!! throws if
            // this runs before onActivityCreated has set the adapter.
            if ((mCalendarItemSelectionPos) >= 0 && mCalendarItemSelectionPos < mCalendarAdapter!!.count) {
                val calendarBean = mCalendarAdapter!!.getItem(mCalendarItemSelectionPos).calendarBean
                val calendar = calendarBean.calendar
                if (calendar.timeInMillis <= System.currentTimeMillis()) {
                    mAttendKqRecordByDateDialogFragment!!.show(fragmentManager!!, "AttendKqRecordByDateDialogFragment", calendarBean.dateInfoYMD)
                }
            }
            true
        }
        // 上个月、下个月
        mAttendPreMonthKqTv = view.findViewById<TextView>(R.id.attend_main_kq_census_pre_month_tv).apply { setOnClickListener(this@AttendMainKqCensusFragment) }
        mAttendNextMonthKqTv = view.findViewById<TextView>(R.id.attend_main_kq_census_next_month_tv).apply { setOnClickListener(this@AttendMainKqCensusFragment) }
        val contentScrollView = view.findViewById<NestedScrollView>(R.id.attend_main_kq_census_content_scrollview)
        // 当前月考勤汇总
        mAttendCurMonthKqTv = view.findViewById(R.id.attend_main_kq_census_cur_month_tv)
        mAttendChidaoTv = view.findViewById(R.id.attend_main_kq_census_chidao_tv)
        mAttendZaotuiTv = view.findViewById(R.id.attend_main_kq_census_zaotui_tv)
        mAttendQuekaTv = view.findViewById(R.id.attend_main_kq_census_queka_tv)
        mAttendQingjiaTv = view.findViewById(R.id.attend_main_kq_census_qingjia_tv)
        // 日历打卡列表
        mAttendKqCalendarTitleTv = view.findViewById(R.id.attend_main_kq_census_kq_calendar_title_tv)
        mAttendKqGridView = view.findViewById(R.id.attend_main_kq_census_kq_gridview)
        mAttendKqFoldImgView = view.findViewById(R.id.attend_main_kq_census_kq_fold_img)
        // 打卡详情展示
        mAttendKqInfoLayout = view.findViewById(R.id.attend_main_kq_census_kq_info_layout)
        mAttendKqInfoItemLineView = view.findViewById(R.id.attend_main_kq_census_kq_info_line_view)
        val attendAllKqRecordTv = view.findViewById<TextView>(R.id.attend_main_kq_census_all_kq_record_tv)
        val attendKqSummaryTitleTv = view.findViewById<TextView>(R.id.attend_main_kq_summary_title_tv)

        // 打卡日历显示为大月历、小周历监听
        mAttendKqFoldImgView.setOnClickListener {
            mCalendarFold = !mCalendarFold
            mAttendKqFoldImgView.setImageResource(if (mCalendarFold) R.mipmap.attend_main_kq_census_kq_fold_icon else R.mipmap.attend_main_kq_census_kq_unfold_icon)
            updateView(mCalendarToShow)
        }
        // 打卡日历点击展示当日打卡
        mAttendKqGridView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            buildAttendKqInfoLayout(position)
            // 详情界面展示后滚动到日历底部
            postDelay(Runnable {
                val top = mAttendKqGridView.top
                val bottom = mAttendKqGridView.bottom
                RsLog.d("top = $top, bottom = $bottom")
                contentScrollView.smoothScrollTo(0, bottom)
            }, 150)
        }
        // 考勤汇总跳转监听
        view.findViewById<LinearLayout>(R.id.attend_main_kq_summary_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val attendKqSummaryIntent = Intent(activity, AttendKqSummaryActivity::class.java)
                // The summary screen receives the timestamp of the month being shown, not the
                // selected day.
                attendKqSummaryIntent.putExtra(EXTRA.DATA, mCalendarToShow.timeInMillis)
                startActivity(attendKqSummaryIntent)
            }
        })

        mAttendPreMonthKqTv.text = I18nUtils.getString("上个月")
        mAttendNextMonthKqTv.text = I18nUtils.getString("下个月")
        mAttendKqCalendarTitleTv.text = I18nUtils.getString("打卡记录")
        attendKqSummaryTitleTv.text = I18nUtils.getString("考勤汇总")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both calendars are truncated to midnight because updateView compares millis for exact
        // equality against each cell's calendar; a leftover time of day would stop today from ever
        // matching.
        mToDayCalendar.set(Calendar.HOUR_OF_DAY, 0)
        mToDayCalendar.set(Calendar.MINUTE, 0)
        mToDayCalendar.set(Calendar.SECOND, 0)
        mToDayCalendar.set(Calendar.MILLISECOND, 0)
        mCalendarToShow.set(Calendar.HOUR_OF_DAY, 0)
        mCalendarToShow.set(Calendar.MINUTE, 0)
        mCalendarToShow.set(Calendar.SECOND, 0)
        mCalendarToShow.set(Calendar.MILLISECOND, 0)
        // 当月
        mAttendCurMonthKqTv.text = TimeUtils.timestampToDateStr(mCalendarToShow.timeInMillis, "yyyy年M月")
        // 日历 - Item 宽度
        val screenSize = PublicUtils.getScreenInformation(activity)
        val gridviewPadding = resources.getDimensionPixelOffset(R.dimen.rs_large)
        val gridviewHorizontalSpacing = resources.getDimension(R.dimen.rs_large)
        // Cell width is the screen width minus padding and spacing, divided by 7, rounded to the
        // nearest pixel. For example, width 1080 with padding and spacing of 30 gives (1080 - 60 -
        // 60) / 7 = 137.14, and adding 0.5 before toInt gives 137.
        mCalendarItemWidth = (((screenSize[0] - gridviewPadding * 2 - gridviewHorizontalSpacing * 2) / 7) + 0.5f).toInt()

        // The builder keeps the mCalendarToShow instance; onClick still calls updateCalendarToShow
        // after changing it.
        mAttendMainKqCalendarItemBuilder = AttendMainKqCalendarItemBuilder(mCalendarToShow, mCalendarItemWidth)
        mCalendarAdapter = CommonAdapter2(mInflater, mAttendMainKqCalendarItemBuilder!!)
        mAttendKqGridView.adapter = mCalendarAdapter

        // controller - 初始化
        mAttendKqListController = AttendKqListController(activity, this)
        // UI刷新
        updateView(mToDayCalendar)
    }

    private fun updateView(calendar: Calendar) {
        // Clearing the selection lets onPostExecute pick the first cell matching targetTimestamp
        // in the new data.
        mCalendarItemSelectionPos = -1
        var targetTimestamp = calendar.timeInMillis
        val toDayYear = mToDayCalendar.get(Calendar.YEAR)
        val toDayMonth = mToDayCalendar.get(Calendar.MONTH)
        val calendarYear = calendar.get(Calendar.YEAR)
        val calendarMonth = calendar.get(Calendar.MONTH)
        // 以日历显示方式为月大历 且 calendar 为当前日历同一月时，设置选中为当日
        if (!mCalendarFold && toDayYear == calendarYear && toDayMonth == calendarMonth) {
            targetTimestamp = mToDayCalendar.timeInMillis
        }

        // The cell list is computed off the main thread and applied in onPostExecute; a null or
        // empty result leaves the grid as it was and sends no request.
        AsyncTaskUtils.async(object : AsyncTaskCallableImp<List<CalendarBean>>() {
            override fun doInBackground(vararg params: Any?): List<CalendarBean> {
                return if (mCalendarFold) {
                    CalendarUtils.getOneWeekDateInfo(calendar)
                } else {
                    CalendarUtils.getOneMonthDateInfo(calendar, mFirstDayInWeek)
                }
            }

            override fun onPostExecute(result: List<CalendarBean>?) {
                if (null != result && result.isNotEmpty()) {
                    // 动态设置行间距：日历显示为月大历时规定显示为6行，周小历时默认为1行
                    val verticalCount = getVerticalCount(result)
                    // Spacing shrinks as rows grow so the grid height stays close to six rows.
                    // With a width of 137, a 35-cell month has 5 rows and spacing (6 - 5) * 137 /
                    // 5 = 27; a 42-cell month has 6 rows and spacing 0.
                    val verticalSpacing = (6 - verticalCount) * mCalendarItemWidth / 5
                    mAttendKqGridView.verticalSpacing = verticalSpacing

                    val calendarDatas = ArrayList<AttendMainKqCensusItemBean>()
                    for (index in result.indices) {
                        // The -1 check keeps the first match, so a repeated timestamp cannot move
                        // the selection.
                        if (-1 == mCalendarItemSelectionPos && targetTimestamp == result[index].calendar.timeInMillis) {
                            mCalendarItemSelectionPos = index
                        }

                        val calendarItemData = AttendMainKqCensusItemBean()
                        calendarItemData.calendarBean = result[index]
                        calendarDatas.add(calendarItemData)
                    }
                    // The adapter must hold the new cells before requestKqListData, because the
                    // start and end date getters read the first and last adapter items.
                    mCalendarAdapter!!.updateDatas(calendarDatas)
                    mCalendarAdapter!!.notifyDataSetChanged()

                    // 重新刷新日历数据后刷新后台数据
                    requestKqListData()
                }
            }

        })
    }

    /**
     * 获取当前日历垂直方向 Item 显示的个数
     *
     * @param dateList 日历数据源
     */
    private fun getVerticalCount(dateList: List<CalendarBean>): Int {
        val totalCount = dateList.size
        // Rounds the cell count up to whole weeks: 7 gives 1, 35 gives 5, 36 gives 6. Callers pass
        // only non-empty lists.
        return (totalCount - 1) / 7 + 1
    }


    private fun requestKqListData() {
        mAttendKqListController!!.startHttpRequest()
    }

    override fun onFinish4KqList(result: List<AttendMainKqCensusItemBean>?) {
        // The counters are reset even when the result is null or empty, so the labels below then
        // show zeros.
        dissLoadingDialog()
        mChidaoNum = 0
        mZaotuiNum = 0
        mQuekaNum = 0
        mQingjiaNum = 0
        if (null != result && result.isNotEmpty()) {
            // 匹配获取日历打卡记录：倒序遍历结果，每次从上次的位置继续查找日历数据
            val calendarDatas = mCalendarAdapter!!.datas
            val datasSize = calendarDatas.size
            var startIndex = 0
            for (i in result.indices.reversed()) {
                var nextIndex = startIndex
                for (j in startIndex until datasSize) {
                    if (result[i].work_day != calendarDatas[j].calendarBean.dateInfoYMD) {
                        nextIndex = j
                        continue
                    }
                    val calendarBean = calendarDatas[j].calendarBean
                    result[i].calendarBean = calendarBean
                    // The record takes over the cell's CalendarBean and replaces the cell itself,
                    // so the adapter now draws server fields for that day.
                    calendarDatas[j] = result[i]
                    nextIndex = j + 1
                    break
                }
                startIndex = nextIndex
            }

            // 日历数据更新
            mCalendarAdapter!!.notifyDataSetChanged()
            RsLog.d("mCalendarItemSelectionPos = $mCalendarItemSelectionPos")
            // 选中当日打卡信息展示
            buildAttendKqInfoLayout(mCalendarItemSelectionPos)

            // 打卡汇总 - num
            val month = mCalendarToShow.get(Calendar.MONTH) + 1
            RsLog.d("month = $month")
            for (attendKqCensusItemBean in mCalendarAdapter!!.datas) {
                // 统计当前月的考勤
                if (attendKqCensusItemBean.calendarBean.monthInt != month) {
                    continue
                }

                val kqTotalStatus = getKqTotalStatus(attendKqCensusItemBean)
                // A whole-day leave counts once as leave, and its punch slots are not examined.
                if ("6" == kqTotalStatus) { // 请假
                    calculateKqStatus(null, kqTotalStatus)
                    continue
                }

                // Each of the six on-duty and off-duty slots is counted on its own, so one day can
                // add several late or early counts.
                calculateKqStatus(attendKqCensusItemBean.sb_time, attendKqCensusItemBean.sb_status1)
                calculateKqStatus(attendKqCensusItemBean.sb_dk_time2, attendKqCensusItemBean.sb_status2)
                calculateKqStatus(attendKqCensusItemBean.sb_dk_time3, attendKqCensusItemBean.sb_status3)
                calculateKqStatus(attendKqCensusItemBean.xb_time, attendKqCensusItemBean.xb_status1)
                calculateKqStatus(attendKqCensusItemBean.xb_dk_time2, attendKqCensusItemBean.xb_status2)
                calculateKqStatus(attendKqCensusItemBean.xb_dk_time3, attendKqCensusItemBean.xb_status3)
            }
        }

        // Each label shows its count in dark gray at 1.5x size on its own line, followed by the
        // localized status name.
        mAttendChidaoTv.text = SpannableStringBuilder().apply {
            SpannableUtils.appendStyledLn(this, mChidaoNum.toString(), ForegroundColorSpan(resources.getColor(R.color.default_gray_dark)), RelativeSizeSpan(1.5F))
            SpannableUtils.appendStyled(this, I18nUtils.getString(R.string.work_attend_main_status_chidao))
        }
        mAttendZaotuiTv.text = SpannableStringBuilder().apply {
            SpannableUtils.appendStyledLn(this, mZaotuiNum.toString(), ForegroundColorSpan(resources.getColor(R.color.default_gray_dark)), RelativeSizeSpan(1.5F))
            SpannableUtils.appendStyled(this, I18nUtils.getString(R.string.work_attend_main_status_zaotui))
        }
        mAttendQuekaTv.text = SpannableStringBuilder().apply {
            SpannableUtils.appendStyledLn(this, mQuekaNum.toString(), ForegroundColorSpan(resources.getColor(R.color.default_gray_dark)), RelativeSizeSpan(1.5F))
            SpannableUtils.appendStyled(this, I18nUtils.getString(R.string.work_attend_main_status_queka))
        }
        mAttendQingjiaTv.text = SpannableStringBuilder().apply {
            SpannableUtils.appendStyledLn(this, mQingjiaNum.toString(), ForegroundColorSpan(resources.getColor(R.color.default_gray_dark)), RelativeSizeSpan(1.5F))
            SpannableUtils.appendStyled(this, I18nUtils.getString(R.string.work_attend_main_status_qingjia))
        }
    }

    /**
     * With a punch time, "2" counts as late and "4" as early leave. Without one, "31" counts as
     * late, "32" as early leave, "6" as leave, and "51" or "52" as missing. Any other code,
     * including null, changes nothing.
     */
    private fun calculateKqStatus(sb_time: String?, status: String?) {
        if (!TextUtils.isEmpty(sb_time)) {
            // 有打卡时间
            when (status) {
                "2" -> mChidaoNum++
                "4" -> mZaotuiNum++
            }
            return
        }

        when (status) {
            "31" -> mChidaoNum++
            "32" -> mZaotuiNum++
            "6" -> mQingjiaNum++
            "52", "51" -> mQuekaNum++
        }
    }

    /**
     * @see AttendMainKqCensusItemBean.calendarBean -> {@link CalendarBean}
     * @param position @see[mCalendarAdapter] item position
     */
    internal fun buildAttendKqInfoLayout(position: Int) {
        // Out-of-range positions, including -1, leave the selection and panel untouched.
        if (position < 0 || position >= mCalendarAdapter!!.count) {
            return
        }

        val selectionItem = mCalendarAdapter!!.getItem(position)
        RsLog.d("selectionItem = $selectionItem")
        // Future days cannot be selected; the previous selection and panel stay as they were.
        if (selectionItem.calendarBean.calendar.timeInMillis > System.currentTimeMillis()) {
            return
        }

        // 日历中的打卡选中修改
        mCalendarItemSelectionPos = position
        // The builder learns the new position first, then notifyDataSetInvalidated makes the grid
        // redraw the highlight.
        mAttendMainKqCalendarItemBuilder!!.updateSelectionPos(position)
        mCalendarAdapter!!.notifyDataSetInvalidated()

        // The panel is rebuilt from scratch on every call, and the divider is shown only for the
        // punch-list case below.
        mAttendKqInfoLayout.removeAllViews()
        mAttendKqInfoItemLineView.visibility = View.GONE
        // 提示 - 减轻 UI 层次
        var attendKqInfoRemindView: View? = null
        // Total statuses "0", "2", "6" and "7" show a single image; any other value, including
        // null, lists the individual punches.
        val kqTotalStatus = getKqTotalStatus(selectionItem)
        if ("0" == kqTotalStatus) { // 休息
            attendKqInfoRemindView = buildKqItemRemindView(R.mipmap.attend_kq_status_rest_bg)
            mAttendKqInfoLayout.addView(attendKqInfoRemindView)
        } else if ("2" == kqTotalStatus) { // 旷工
            attendKqInfoRemindView = buildKqItemRemindView(R.mipmap.attend_kq_status_absenteeism_bg)
            mAttendKqInfoLayout.addView(attendKqInfoRemindView)
        } else if ("6" == kqTotalStatus) { // 请假
            attendKqInfoRemindView = buildKqItemRemindView(R.mipmap.attend_kq_status_vacate_bg)
            mAttendKqInfoLayout.addView(attendKqInfoRemindView)
        } else if ("7" == kqTotalStatus) { // 外出
            attendKqInfoRemindView = buildKqItemRemindView(R.mipmap.attend_kq_status_outwork_bg)
            mAttendKqInfoLayout.addView(attendKqInfoRemindView)
        } else { // 正常上来下班打卡详情
            mAttendKqInfoItemLineView.visibility = View.VISIBLE
            val attendKqItemList = buildKqListData(selectionItem)
            for (attendKqItemBean in attendKqItemList) {
                val attendKqListItem = createKqListItemView(attendKqItemBean)
                mAttendKqInfoLayout.addView(attendKqListItem)
            }
        }
    }

    private fun getKqTotalStatus(itemBean: AttendMainKqCensusItemBean): String? {
        // kq_status_total is the fallback for any timeNum other than "1", "2" or "3", and whenever
        // the per-punch statuses differ.
        var finalTotalStatus = itemBean.kq_status_total
        // 只有一次打卡时：总状态为 kq_status
        // 有两次打卡时：两次状态相同时总状态为 kq_status
        // 有三次打卡时：三次状态相同时总状态为 kq_status
        if ("1" == itemBean.timeNum) {
            finalTotalStatus = itemBean.kq_status
        } else if ("2" == itemBean.timeNum) { // 两次打卡时仅需比较前两次即可
            // For example, timeNum "2" with kq_status "1" and kq_status2 "1" returns "1"; if
            // kq_status2 were "2", kq_status_total is returned instead.
            if (itemBean.kq_status == itemBean.kq_status2) finalTotalStatus = itemBean.kq_status
        } else if ("3" == itemBean.timeNum && itemBean.kq_status == itemBean.kq_status2 && itemBean.kq_status2 == itemBean.kq_status3) {
            finalTotalStatus = itemBean.kq_status
        }
        return finalTotalStatus
    }

    private fun buildKqItemRemindView(@DrawableRes imgId: Int): View {
        val imageView = ImageView(activity)
        imageView.setImageResource(imgId)
        // The 24 top padding is in raw pixels, not dp.
        imageView.setPadding(0, 24, 0, 0)
        return imageView
    }

    private fun createKqListItemView(data: AttendMainKqCensusItemBean): View {
        // Inflating with a null parent drops the root layout params from the XML, so addView on
        // the panel applies its own defaults.
        val contentView = mInflater.inflate(R.layout.attend_kq_census_list_item_layout, null)
        val kqTypeTv = ViewUtils.findView(contentView, R.id.attend_kq_census_list_item_type_tv) as TextView
        val kqTimeTv = ViewUtils.findView(contentView, R.id.attend_kq_census_list_item_time_tv) as TextView
        val kqStatusTv = ViewUtils.findView(contentView, R.id.attend_kq_census_list_item_status_tv) as TextView
        val kqAddTv = ViewUtils.findView(contentView, R.id.attend_kq_census_list_item_add_tv) as TextView

        kqTypeTv.text = data.kqType
        kqTimeTv.text = data.sb_time
        // The label shows the display text sbStatus1, while the colour below is chosen from the
        // code sb_status1.
        kqStatusTv.text = data.sbStatus1
        kqAddTv.text = data.sb_dk_address
        kqAddTv.visibility = if (TextUtils.isEmpty(data.sb_dk_address)) View.GONE else View.VISIBLE
        var colorId = R.color.default_color_red
        var drawableId = R.drawable.shape_attend_kq_census_status_red_bg
        val kqStatus = data.sb_status1
        // Codes "0", "1" and "5" use the normal style; every other code, including null, keeps the
        // red default.
        if ("0" == kqStatus || "1" == kqStatus || "5" == kqStatus) {
            colorId = R.color.attend_kq_census_status_normal_color
            drawableId = R.drawable.shape_attend_kq_census_status_normal_bg
        }
        kqStatusTv.setTextColor(resources.getColor(colorId))
        kqStatusTv.setBackgroundDrawable(resources.getDrawable(drawableId))
        return contentView
    }

    /** 按 下班3、上班3、下班2、上班2、下班1、上班1 的顺序组装有打卡状态的打卡列表 */
    private fun buildKqListData(attendMainKqCensusItemBean: AttendMainKqCensusItemBean): ArrayList<AttendMainKqCensusItemBean> {
        // 上班 I18n
        val shangban = I18nUtils.getString(R.string.work_attend_main_status_shangban)
        // 下班 I18n
        val xiaban = I18nUtils.getString(R.string.work_attend_main_status_xiaban)
        // Only slots with a non-empty status code are added, so a day with only a first on-duty
        // and off-duty status yields two rows.
        val kqListData = ArrayList<AttendMainKqCensusItemBean>()
        // 排序
        // 下班3
        buildKqListItemData(xiaban, attendMainKqCensusItemBean.xb_dk_time3, attendMainKqCensusItemBean.xb_status3, attendMainKqCensusItemBean.xbStatus3, attendMainKqCensusItemBean.xb_dk_address3)?.apply {
            kqListData.add(this)
        }
        // 上班3
        buildKqListItemData(shangban, attendMainKqCensusItemBean.sb_dk_time3, attendMainKqCensusItemBean.sb_status3, attendMainKqCensusItemBean.sbStatus3, attendMainKqCensusItemBean.sb_dk_address3)?.apply {
            kqListData.add(this)
        }
        // 下班2
        buildKqListItemData(xiaban, attendMainKqCensusItemBean.xb_dk_time2, attendMainKqCensusItemBean.xb_status2, attendMainKqCensusItemBean.xbStatus2, attendMainKqCensusItemBean.xb_dk_address2)?.apply {
            kqListData.add(this)
        }
        // 上班2
        buildKqListItemData(shangban, attendMainKqCensusItemBean.sb_dk_time2, attendMainKqCensusItemBean.sb_status2, attendMainKqCensusItemBean.sbStatus2, attendMainKqCensusItemBean.sb_dk_address2)?.apply {
            kqListData.add(this)
        }
        // 下班1
        buildKqListItemData(xiaban, attendMainKqCensusItemBean.xb_time, attendMainKqCensusItemBean.xb_status1, attendMainKqCensusItemBean.xbStatus1, attendMainKqCensusItemBean.xb_dk_address)?.apply {
            kqListData.add(this)
        }
        // 上班1
        buildKqListItemData(shangban, attendMainKqCensusItemBean.sb_time, attendMainKqCensusItemBean.sb_status1, attendMainKqCensusItemBean.sbStatus1, attendMainKqCensusItemBean.sb_dk_address)?.apply {
            kqListData.add(this)
        }
        return kqListData
    }

    /**
     * Returns null when the status code is empty, which skips the slot even if it has a time.
     * Off-duty data is stored in the sb_* fields too, because createKqListItemView reads only
     * those.
     */
    private fun buildKqListItemData(kqType: String?, sb_time: String?, sb_status: String?, sbStatus1: String?, sb_dk_address: String?): AttendMainKqCensusItemBean? {
        var result: AttendMainKqCensusItemBean? = null
        if (!TextUtils.isEmpty(sb_status)) {
            result = AttendMainKqCensusItemBean()
            result!!.kqType = kqType
            result!!.sb_time = sb_time
            result!!.sb_status1 = sb_status
            result!!.sbStatus1 = sbStatus1
            result!!.sb_dk_address = sb_dk_address
        }
        return result
    }

    override fun getStartDate4KqList(): String? {
        // Formats the first cell's date as yyyy-MM-dd; indexing throws if the adapter is still
        // empty.
        val calendarBean = mCalendarAdapter!!.datas[0].calendarBean
        val timestamp = calendarBean.calendar.timeInMillis
        RsLog.d("startimestamp = ${TimeUtils.timestampToDateStr(timestamp, "yyyy-MM-dd HH:mm:ss")}")
        return TimeUtils.timestampToDateStr(timestamp, "yyyy-MM-dd")
    }

    override fun getEndDate4KqList(): String? {
        val datas = mCalendarAdapter!!.datas
        // The last cell's date, in the same format; for a month this can fall in the following
        // month's padding.
        val calendarBean = datas[mCalendarAdapter!!.datas.size - 1].calendarBean
        val timestamp = calendarBean.calendar.timeInMillis
        RsLog.d("endTimestamp = ${TimeUtils.timestampToDateStr(timestamp, "yyyy-MM-dd HH:mm:ss")}")
        return TimeUtils.timestampToDateStr(timestamp, "yyyy-MM-dd")
    }

    /**
     * Requests data again for the date range of the cells currently in the adapter.
     */
    fun onRefreshKqListData() {
        requestKqListData()
    }

    override fun onClick(v: View) {
        when {
            R.id.attend_main_kq_census_pre_month_tv == v.id -> {
                // The day is set to 1 before the month shift so that, for example, 31 March minus
                // one month becomes 1 February rather than rolling past the short month. A lenient
                // Calendar turns month -1 from January into December of the previous year.
                mCalendarToShow.set(Calendar.DAY_OF_MONTH, 1)
                mCalendarToShow.set(Calendar.MONTH, mCalendarToShow.get(Calendar.MONTH) - 1)
                RsLog.d("pre_month = ${TimeUtils.timestampToDateStr(mCalendarToShow.timeInMillis, "yyyy-MM-dd")}")
                mAttendCurMonthKqTv.text = TimeUtils.timestampToDateStr(mCalendarToShow.timeInMillis, "yyyy年M月")
                // The header text and the builder are updated before updateView rebuilds the cells
                // for the new month.
                mAttendMainKqCalendarItemBuilder!!.updateCalendarToShow(mCalendarToShow)
                updateView(mCalendarToShow)
            }
            R.id.attend_main_kq_census_next_month_tv == v.id -> {
                // As in the previous-month case, day 1 keeps 31 January plus one month on 1
                // February, and month 12 rolls into January of the next year.
                mCalendarToShow.set(Calendar.DAY_OF_MONTH, 1)
                mCalendarToShow.set(Calendar.MONTH, mCalendarToShow.get(Calendar.MONTH) + 1)
                RsLog.d("next_month = ${TimeUtils.timestampToDateStr(mCalendarToShow.timeInMillis, "yyyy-MM-dd")}")
                mAttendCurMonthKqTv.text = TimeUtils.timestampToDateStr(mCalendarToShow.timeInMillis, "yyyy年M月")
                mAttendMainKqCalendarItemBuilder!!.updateCalendarToShow(mCalendarToShow)
                updateView(mCalendarToShow)
            }
        }
    }
}
