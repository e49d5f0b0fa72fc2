/*
 * Shows the logged-in user's attendance summary for one month and lets each category row expand
 * into the days that produced it. onCreate picks the month from an optional timestamp in the
 * intent, fills the header with name, department and year-month, then starts the controller's HTTP
 * request behind a loading dialog. The IAttendKqListView overrides supply the month's first and
 * last day as yyyy-MM-dd strings and receive the day records. onFinish4KqList builds eight
 * category rows in mKqDatas, tallies each record into them through calculateKqStatus, and renders
 * one view per row. The row indexes in calculateKqStatus depend on the order in which
 * onFinish4KqList adds the rows.
 */
package com.priletec.redvoice.ui.attend

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.priletec.redvoice.R
import com.priletec.redvoice.module.i18n.I18nUtils
import com.priletec.redvoice.ui.attend.bean.AttendMainKqCensusItemBean
import com.priletec.redvoice.ui.attend.controller.AttendKqListController
import com.priletec.redvoice.ui.attend.view.IAttendKqListView
import com.priletec.redvoice.ui.base.RTTitleBarBaseActivity
import com.priletec.redvoice.ui.login.OAUser
import com.priletec.redvoice.utils.AppConfigClient
import com.priletec.redvoice.utils.TimeUtils
import com.priletec.redvoice.utils.UserHeadPortraitLoader
import com.priletec.rsbaselib.utils.EXTRA
import java.util.Calendar

class AttendKqSummaryActivity: RTTitleBarBaseActivity(), IAttendKqListView{
    /**
     * Category rows for the summary. Index 0 holds chidao, 1 zaotui, 2 queka, 3 kuanggong, 4
     * qingjia, 5 jiaban, 6 chuchai and 7 waichu, matching the add order in onFinish4KqList.
     */
    private val mKqDatas: ArrayList<KqItemBean> = ArrayList()
    // 用户的考勤统计列表信息的容器
    private lateinit var mAttendKqInfoLayout: LinearLayout
    // 要显示的年月
    private var mCalendarToShow: Calendar = Calendar.getInstance()
    // 当前登录用户信息对象
    private lateinit var mOAUser: OAUser
    // 控制器
    private var mAttendKqListController: AttendKqListController? = null

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)

        setContentView(R.layout.attend_kq_summary_activity)

        // EXTRA.DATA carries epoch milliseconds. When it is absent or 0, mCalendarToShow keeps the
        // current time, so the current month is shown.
        val timeMillis: Long = intent.getLongExtra(EXTRA.DATA, 0)
        if (timeMillis > 0){
            mCalendarToShow.clear()
            mCalendarToShow.timeInMillis = timeMillis
        }
        // 获取当前登录用户信息
        mOAUser = AppConfigClient.getAppConfigClient().oAUser

        // 获取layout布局上的控件信息
        val headImgIv: ImageView = findViewById(R.id.attend_kq_summary_user_header_img)
        val nameTv: TextView = findViewById(R.id.attend_kq_summary_user_name_tv)
        val deptTv: TextView = findViewById(R.id.attend_kq_summary_user_dept_tv)
        val yearMonthTv: TextView = findViewById(R.id.attend_kq_summary_date_tv)
        mAttendKqInfoLayout = findViewById<View>(R.id.attend_kq_summary_kq_info_layout) as LinearLayout

        nameTv.text = mOAUser.userName
        deptTv.text = mOAUser.deptName
        yearMonthTv.text = TimeUtils.timestampToDateStr(mCalendarToShow.timeInMillis, "yyyy-MM")

        // 头像加载封装
        val loader = UserHeadPortraitLoader.getInstance()
        loader.loadHeadPicture(headImgIv, mOAUser.imageUrl, mOAUser.userName)

        // 加载考勤信息
        // 控制器获取数据刷新显示界面
        mAttendKqListController = AttendKqListController(this, this)
        // The dialog is dismissed at the start of onFinish4KqList, including the null or empty
        // case.
        this.showLoadingDialog()
        mAttendKqListController!!.startHttpRequest()
    }

    /**
     * Copies only the millis of mCalendarToShow into a fresh Calendar, so the shown month is never
     * changed. It then moves the copy to day 1 at midnight and formats it as yyyy-MM-dd.
     */
    override fun getStartDate4KqList(): String {
        val calendar: Calendar = Calendar.getInstance()
        calendar.clear()
        calendar.timeInMillis = mCalendarToShow.timeInMillis
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        return TimeUtils.timestampToDateStr(calendar.timeInMillis, "yyyy-MM-dd")
    }

    override fun getEndDate4KqList(): String {
        val calendar: Calendar = Calendar.getInstance()
        calendar.clear()
        calendar.timeInMillis = mCalendarToShow.timeInMillis
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        // 获取当前日所在月的天数
        val dayCount: Int = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        calendar.set(Calendar.DAY_OF_MONTH, dayCount)
        return TimeUtils.timestampToDateStr(calendar.timeInMillis, "yyyy-MM-dd")
    }

    /**
     * A null or empty result returns before any rows are built, leaving mKqDatas empty and the
     * inflated layout untouched.
     */
    override fun onFinish4KqList(result: List<AttendMainKqCensusItemBean>?) {
        this.dissLoadingDialog()
        if (result == null || result.isEmpty()){
            return
        }

        // 组装数据
        mKqDatas.add(KqItemBean(I18nUtils.getString(R.string.work_attend_main_status_chidao),
                I18nUtils.getString(R.string.work_attend_main_status_unit_ci)))
        // Each add fixes a row's index: the row just above is 0, this one is 1, up to 7. The first
        // four rows use the unit_ci string and the last four the unit_day string.
        mKqDatas.add(KqItemBean(I18nUtils.getString(R.string.work_attend_main_status_zaotui),
                I18nUtils.getString(R.string.work_attend_main_status_unit_ci)))
        mKqDatas.add(KqItemBean(I18nUtils.getString(R.string.work_attend_main_status_queka),
                I18nUtils.getString(R.string.work_attend_main_status_unit_ci)))
        mKqDatas.add(KqItemBean(I18nUtils.getString(R.string.work_attend_main_status_kuanggong),
                I18nUtils.getString(R.string.work_attend_main_status_unit_ci)))
        mKqDatas.add(KqItemBean(I18nUtils.getString(R.string.work_attend_main_status_qingjia),
                I18nUtils.getString(R.string.work_attend_main_status_unit_day)))
        mKqDatas.add(KqItemBean(I18nUtils.getString(R.string.work_attend_main_status_jiaban),
                I18nUtils.getString(R.string.work_attend_main_status_unit_day)))
        mKqDatas.add(KqItemBean(I18nUtils.getString(R.string.work_attend_main_status_chuchai),
                I18nUtils.getString(R.string.work_attend_main_status_unit_day)))
        mKqDatas.add(KqItemBean(I18nUtils.getString(R.string.work_attend_main_status_waichu),
                I18nUtils.getString(R.string.work_attend_main_status_unit_day)))

        // Indexed by DAY_OF_WEEK minus 1, so entry 0 is Sunday and entry 6 is Saturday. The array
        // needs at least seven entries.
        val weekDateStrs: Array<String> = resources.getStringArray(R.array.calendar_week_string_value_cn)
        val calendar: Calendar = Calendar.getInstance()

        for (bean: AttendMainKqCensusItemBean in result){
            // work_day is parsed with yyyy-MM-dd. One Calendar is reused and cleared for every
            // record.
            val timeTillis: Long = TimeUtils.parseTimeStr2Tillis(bean.work_day, "yyyy-MM-dd")
            calendar.clear()
            calendar.timeInMillis = timeTillis
            // Calendar gives 1 for Sunday, which becomes 0, and 7 for Saturday, which becomes 6.
            val week: Int = calendar.get(Calendar.DAY_OF_WEEK) - 1 // 1, 2, 3, 4, 5, 6, 0
            // 开始判断考勤状态信息
            var kqStatus: String? = bean.kq_status_total
            // kq_status_total is the default. With timeNum "1", kq_status is used. With "2" or
            // "3", kq_status is used only when every slot status matches it; otherwise the total
            // is kept. For example, timeNum "2" with kq_status and kq_status2 both "6" gives "6".
            if ("1" == bean.timeNum){
                kqStatus = bean.kq_status
            }else if ("2" == bean.timeNum) {
                if (bean.kq_status == bean.kq_status2) {
                    kqStatus = bean.kq_status
                }
            }else if ("3" == bean.timeNum) {
                if (bean.kq_status == bean.kq_status2 && bean.kq_status2 == bean.kq_status3) {
                    kqStatus = bean.kq_status
                }
            }

            // A "6" day is counted once, with a null time, so it lands in row 4. Any other day has
            // its six punch slots, three sb and three xb, classified separately, so one day can
            // add to several rows or to one row more than once.
            if ("6" == kqStatus){
                calculateKqStatus(null, kqStatus, bean.work_day, weekDateStrs[week])
            }else{
                calculateKqStatus(bean.sb_time, bean.sb_status1, bean.work_day, weekDateStrs[week])
                calculateKqStatus(bean.sb_dk_time2, bean.sb_status2, bean.work_day, weekDateStrs[week])
                calculateKqStatus(bean.sb_dk_time3, bean.sb_status3, bean.work_day, weekDateStrs[week])

                calculateKqStatus(bean.xb_time, bean.xb_status1, bean.work_day, weekDateStrs[week])
                calculateKqStatus(bean.xb_dk_time2, bean.xb_status2, bean.work_day, weekDateStrs[week])
                calculateKqStatus(bean.xb_dk_time3, bean.xb_status3, bean.work_day, weekDateStrs[week])
            }
        }

        // Clears whatever the layout holds before adding one view per category. The same params
        // object gives each view a top margin of rs_media.
        mAttendKqInfoLayout.removeAllViews()
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, resources.getDimensionPixelOffset(R.dimen.rs_media), 0, 0)
        for (bean in mKqDatas){
            mAttendKqInfoLayout.addView(createKqInfoItemView(bean), params)
        }
    }

    /**
     * 创建考勤信息展示项view对象
     */
    private fun createKqInfoItemView(data: KqItemBean): View{
        // Inflated without a parent; the caller supplies the layout params when adding the view.
        val itemView: View = layoutInflater.inflate(R.layout.attend_kq_summary_item_layout, null)
        val titleTv: TextView = itemView.findViewById(R.id.attend_kq_summary_item_title_tv)
        val countTv: TextView = itemView.findViewById(R.id.attend_kq_summary_item_count_tv)
        val lineView: View = itemView.findViewById(R.id.attend_kq_summary_item_detail_line_view)
        val detailLayout: LinearLayout = itemView.findViewById(R.id.attend_kq_summary_item_detail_layout)

        // The detail list and its divider start hidden and are toggled by tapping the count text.
        detailLayout.visibility = View.GONE
        lineView.visibility = View.GONE

        titleTv.text = data.itemNameStr
        // A count of 3 shows as "3" followed by a space and the unit string.
        countTv.text = "${data.itemCount} ${data.itemUnitStr}"

        detailLayout.removeAllViews()

        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, resources.getDimensionPixelOffset(R.dimen.rs_media), 0, 0)
        // Each detail entry is a RelativeLayout with the date on the left and the week name in
        // parentheses aligned right.
        for (bean : KqItemDetailBean in data.detailList){
            val layout = RelativeLayout(this)
            val dateTv = TextView(this)
            dateTv.setTextColor(resources.getColor(R.color.default_gray_light))
            dateTv.text = bean.dateStr
            layout.addView(dateTv)

            val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            val weekTv = TextView(this)
            weekTv.setTextColor(resources.getColor(R.color.default_gray_light))
            weekTv.text = "( ${bean.weekStr} )"
            layout.addView(weekTv, rightParams)

            // The click listener below is assigned once per detail entry, each replacing the
            // previous one. A category with no details never gets a listener, so its row cannot
            // expand.
            detailLayout.addView(layout, params)

            // 注册事件
            countTv.setOnClickListener {
                val drawable: Drawable
                // Visibility of detailLayout is the toggle state. Gone means show the list and
                // divider with the up arrow; otherwise hide both and show the down arrow.
                if (detailLayout.visibility == View.GONE){
                    // 显示数据列表
                    drawable = resources.getDrawable(R.mipmap.arrow_up_fold_small, null)
                    lineView.visibility = View.VISIBLE
                    detailLayout.visibility = View.VISIBLE
                }else{
                    // 隐藏数据列表
                    drawable = resources.getDrawable(R.mipmap.arrow_down_small, null)
                    lineView.visibility = View.GONE
                    detailLayout.visibility = View.GONE
                }

                // The arrow is placed as the right compound drawable at its intrinsic size.
                countTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
            }
        }

        return itemView
    }

    /**
     * Sorts one punch slot into a row of mKqDatas by status code. Every match raises itemCount by
     * 1 and appends a detail, so itemCount always equals detailList size. Unlisted codes are
     * ignored. The fixed indexes assume the eight rows already exist.
     */
    private fun calculateKqStatus(sbTime: String?, status: String?, dateStr: String, weekStr: String) {
        // weekStr is an entry of the week string array and is passed to I18nUtils.getString to get
        // the displayed week name.
        val weekName = I18nUtils.getString(weekStr)
        val bean = KqItemDetailBean(dateStr, weekName)
        // An empty or null time picks the first mapping: "31" goes to row 0, "32" to 1, "51" or
        // "52" to 2, "2" to 3, "6" to 4, "12" to 5, "7" to 6 and "13" to 7.
        if (TextUtils.isEmpty(sbTime)){
            when(status){
                "2" ->{
                    mKqDatas[3].itemCount = mKqDatas[3].itemCount + 1
                    mKqDatas[3].detailList.add(bean)
                }
                "6" ->{
                    mKqDatas[4].itemCount = mKqDatas[4].itemCount + 1
                    mKqDatas[4].detailList.add(bean)
                }
                "12" ->{
                    mKqDatas[5].itemCount = mKqDatas[5].itemCount + 1
                    mKqDatas[5].detailList.add(bean)
                }
                "13" ->{
                    mKqDatas[7].itemCount = mKqDatas[7].itemCount + 1
                    mKqDatas[7].detailList.add(bean)
                }
                "7" ->{
                    mKqDatas[6].itemCount = mKqDatas[6].itemCount + 1
                    mKqDatas[6].detailList.add(bean)
                }
                "51", "52" ->{
                    mKqDatas[2].itemCount = mKqDatas[2].itemCount + 1
                    mKqDatas[2].detailList.add(bean)
                }
                "31" ->{
                    mKqDatas[0].itemCount = mKqDatas[0].itemCount + 1
                    mKqDatas[0].detailList.add(bean)
                }
                "32" ->{
                    mKqDatas[1].itemCount = mKqDatas[1].itemCount + 1
                    mKqDatas[1].detailList.add(bean)
                }
            }
        }else{
            // When a time is present, only three codes count: "2" goes to row 0, "4" to 1 and "3"
            // to 3. So "2" lands in a different row depending on whether a time exists.
            when (status) {
                "2" ->{
                    mKqDatas[0].itemCount = mKqDatas[0].itemCount + 1
                    mKqDatas[0].detailList.add(bean)
                }
                "3" ->{
                    // 旷工
                    mKqDatas[3].itemCount = mKqDatas[3].itemCount + 1
                    mKqDatas[3].detailList.add(bean)
                }
                "4" ->{
                    mKqDatas[1].itemCount = mKqDatas[1].itemCount + 1
                    mKqDatas[1].detailList.add(bean)
                }
            }
        }
    }

    /**
     * 考勤状态的显示项bean对象
     */
    inner class KqItemBean(titleStr: String, unitStr: String){
        val itemNameStr: String = titleStr
        /**
         * Starts at 0 and changes only in calculateKqStatus.
         */
        var itemCount: Int = 0
        val itemUnitStr: String = unitStr
        // 展示数据的内容对象列表
        val detailList: ArrayList<KqItemDetailBean> = ArrayList()
    }

    /**
     * One expandable detail line: the record's work_day string and the localized week name.
     */
    inner class KqItemDetailBean(dateStr: String, weekStr: String){
        val dateStr: String = dateStr
        var weekStr: String = weekStr
    }
}
