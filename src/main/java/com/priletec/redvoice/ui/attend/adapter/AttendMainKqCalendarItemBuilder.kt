/*
 * Builds and refreshes the day cells of a month calendar grid. onCreateView inflates a square
 * cell, or reuses convertView. onUpdateView styles the day number, the background state and the
 * status dot. It uses the item bean together with two pieces of builder state: the shown month and
 * the selected position. updateCalendarToShow and updateSelectionPos only change that state, so a
 * cell changes only when onUpdateView next runs for it.
 */
package com.priletec.redvoice.ui.attend.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import com.priletec.redvoice.R
import com.priletec.redvoice.ui.attend.bean.AttendMainKqCensusItemBean
import com.dorlevik.rssdk.app.adapter.RsViewBuilder
import com.dorlevik.rssdk.utils.ViewUtils
import java.util.Calendar

class AttendMainKqCalendarItemBuilder(calendar: Calendar, cellWidth: Int) : RsViewBuilder<AttendMainKqCensusItemBean>() {

    //显示的月份
    private var mCalendarToShow: Calendar = calendar
    //cell宽
    private val mCellWidth = cellWidth
    //选择的条目位置
    private var mCalendarItemSelectionPos = -1

    //现在时间
    private val mCurTimestemp = System.currentTimeMillis()

    override fun onCreateView(inflater: LayoutInflater, position: Int, convertView: View?, parent: ViewGroup, data: AttendMainKqCensusItemBean): View {
        if (convertView == null) {
            val inflate: View = inflater.inflate(R.layout.attend_kq_calendar_item_layout, parent, false)
            // A cell width of 0 keeps the size that comes from the layout.
            if (mCellWidth != 0) {
                var params = inflate.layoutParams as AbsListView.LayoutParams?
                if (params == null) {
                    params = AbsListView.LayoutParams(mCellWidth, mCellWidth)
                }
                // Because the test uses &&, params are rewritten only when both sides differ. For
                // example, 100x120 with a cell width of 120 stays 100x120.
                if (params.width != mCellWidth && params.height != mCellWidth) {
                    params.width = mCellWidth
                    params.height = mCellWidth
                }
                inflate.layoutParams = params
            }
            return inflate
        }
        return convertView
    }

    override fun onUpdateView(position: Int, convertView: View, parent: ViewGroup, data: AttendMainKqCensusItemBean) {
        val backgroundView: CheckedTextView = ViewUtils.findView(convertView, R.id.attend_kq_calendar_item_backgroup)
        val dayView: TextView = ViewUtils.findView(convertView, R.id.attend_kq_calendar_item_day_txt)
        val eventsImg: ImageView = ViewUtils.findView(convertView, R.id.attend_kq_calendar_item_events_identity_img)

        // Calendar.MONTH is zero-based, hence the +1. March gives 2, and 2 + 1 = 3 is compared
        // with monthInt.
        val isInMonth = data.calendarBean.yearInt == mCalendarToShow.get(Calendar.YEAR)
                && data.calendarBean.monthInt == mCalendarToShow.get(Calendar.MONTH) + 1
        // The initial value of -1 matches no position, so nothing is selected until
        // updateSelectionPos is called.
        val isSelected = mCalendarItemSelectionPos == position

        //判断不在那些考勤状态内的异常状态
        val isAbnormal: Boolean = ("0" != data.kq_status_total && "1" != data.kq_status_total && "12" != data.kq_status_total && "9" != data.kq_status_total)

        //给day赋值在选中前
        dayView.let {
            if (isInMonth) {
                val calendar = data.calendarBean.calendar
                // mCurTimestemp is captured once when the builder is constructed, not on each
                // update. Days at or before that moment are dark gray, or white when selected, and
                // later days are light gray.
                if (calendar.timeInMillis <= mCurTimestemp) {
                    dayView.setTextColor(convertView.context.resources.getColor(R.color.default_gray_dark))
                    if (isSelected) {
                        dayView.setTextColor(convertView.context.resources.getColor(R.color.rs_white))
                    }
                } else {
                    dayView.setTextColor(convertView.context.resources.getColor(R.color.default_gray))
                }
            } else {
                // Days from a neighbouring month are always light gray, selected or not.
                dayView.setTextColor(convertView.context.resources.getColor(R.color.default_gray))
            }
            dayView.text = data.calendarBean.dayInt.toString()
        }

        // Both flags are reset first because recycled cells keep their previous state. A selected
        // normal day becomes checked and selected. A selected abnormal day becomes checked only.
        // Today, when not selected, becomes selected only.
        backgroundView.apply {
            isChecked = false
            this.isSelected = false
            if (isSelected) {
                if (!isAbnormal) {
                    isChecked = true
                    this.isSelected = true
                } else {
                    isChecked = true
                    this.isSelected = false
                }
            } else if (data.calendarBean.isToday) {
                isChecked = false
                this.isSelected = true
            }
        }

        // With an empty status the dot stays INVISIBLE and keeps its space. Status "0" hides it
        // with GONE, and any other status shows it.
        var visibility = View.INVISIBLE
        if (!TextUtils.isEmpty(data.kq_status_total)) {
            visibility = if ("0" == data.kq_status_total) View.GONE else View.VISIBLE
            if (isSelected) {
                // The dot is white when selected. Otherwise it is blue for the statuses "1", "12"
                // and "9", and red for any status outside the normal set.
                eventsImg.setImageResource(R.drawable.shape_oval_white_bg)
            } else {
                if (!isAbnormal) {
                    eventsImg.setImageResource(R.drawable.shape_oval_blue_bg)
                } else {
                    eventsImg.setImageResource(R.drawable.shape_oval_red_bg)
                }
            }
        }
        eventsImg.visibility = visibility
    }

    fun updateCalendarToShow(calendar: Calendar) {
        // Only stores the calendar. The in-month check uses it the next time cells are updated.
        this.mCalendarToShow = calendar
    }

    fun updateSelectionPos(position: Int) {
        // Only stores the position. The caller must redraw for the highlight to move.
        this.mCalendarItemSelectionPos = position
    }
}
