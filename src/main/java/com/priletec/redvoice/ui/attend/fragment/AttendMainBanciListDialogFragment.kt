/*
 * Lists attendance shifts in a dialog, lets the user pick one and posts the choice to the server.
 * onViewCreated builds the adapter and empty view. onActivityCreated then fills the adapter from
 * the argument bean's shift list and puts a rest entry on top. Row clicks store the index in
 * mPosition and mark only that row selected. The confirm button sends that row's bcId with the
 * staff id, team id and today's date. The fragment also serves as the adapter's item builder and
 * divider callback.
 */
package com.priletec.redvoice.ui.attend.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.priletec.redvoice.R
import com.priletec.redvoice.http.MHttpClient
import com.priletec.redvoice.module.i18n.I18nUtils
import com.priletec.redvoice.ui.attend.bean.AttendKqInitBean
import com.priletec.redvoice.ui.attend.bean.AttendKqPaibanInfoBean
import com.priletec.redvoice.utils.AppConfigClient
import com.priletec.redvoice.utils.TimeUtils
import com.priletec.rsbaselib.http.IHttpRespListener
import com.priletec.rsbaselib.ui.base.recyclerView.EHRBaseRVItemBuilder
import com.priletec.rsbaselib.ui.base.recyclerView.EHRBaseRVItemDivider
import com.priletec.rsbaselib.ui.base.recyclerView.EHRRVBaseVieHolder
import com.priletec.rsbaselib.ui.base.recyclerView.IBaseRecyclerViewCallback
import com.priletec.rsbaselib.ui.base.recyclerView.IBaseRecyclerViewItemDecorationCallback
import com.priletec.rsbaselib.ui.base.recyclerView.LinearLayoutTopManager
import com.priletec.rsbaselib.ui.fragment.RsCommonDialogFragment
import com.priletec.rsbaselib.utils.EXTRA
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.HttpRequest
import com.dorlevik.rssdk.app.adapter.RecyclerViewCommonAdapter
import com.dorlevik.rssdk.utils.JsonUtils

import org.json.JSONObject

/**
 * 考勤-班次选择列表
 */
class AttendMainBanciListDialogFragment : RsCommonDialogFragment(),
    IBaseRecyclerViewItemDecorationCallback,
    IBaseRecyclerViewCallback<AttendKqPaibanInfoBean, EHRRVBaseVieHolder> {

    /**
     * Made visible when the adapter holds no rows after the arguments are applied.
     */
    private lateinit var mEmptyView: View
    private lateinit var mRecyclerView: RecyclerView
    private var mAdapter: RecyclerViewCommonAdapter<AttendKqPaibanInfoBean, EHRRVBaseVieHolder>? =
        null

    /**
     * Stays null when no arguments or no bean arrived, and submitBanci then shows an error toast
     * instead of sending.
     */
    private var mAttendKqInitBean: AttendKqInitBean? = null
    /**
     * Adapter index of the chosen row, or -1 until the user taps one. It counts the rest entry at
     * index 0.
     */
    private var mPosition = -1
    /**
     * Blocks a second request while one is in flight. It is cleared only on error, because success
     * dismisses the dialog.
     */
    private var isSubmitting = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.attend_main_banci_list_dialogfragment, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.attend_main_banci_list_title_tv).text = I18nUtils.getString(R.string.work_attend_main_banci_optional)
        view.findViewById<TextView>(R.id.attend_main_banci_list_finish_tv).run {
            text = I18nUtils.getString(R.string.rs_base_confirm)
            setOnClickListener {
                submitBanci()
            }
        }
        // 初始化RV
        mEmptyView = view.findViewById(R.id.base_empty_layout)
        // The divider and the item builder both call back into this fragment for offsets, layout
        // id and binding.
        mRecyclerView = view.findViewById<RecyclerView>(R.id.attend_main_banci_list_content_rv).apply {
            addItemDecoration(EHRBaseRVItemDivider(this@AttendMainBanciListDialogFragment))
            layoutManager = LinearLayoutTopManager(activity)
            mAdapter = RecyclerViewCommonAdapter(EHRBaseRVItemBuilder(this@AttendMainBanciListDialogFragment))
            adapter = mAdapter
        }
        // 列表点击
        mAdapter!!.setRVItemClickListener { _, position ->
            this.mPosition = position
            // Sets each row's flag from its index, so exactly one row shows as checked. For
            // example, tapping row 2 of 4 gives false, false, true, false, and the full refresh
            // redraws every check box.
            for (i in 0 until mAdapter!!.itemCount) {
                mAdapter!!.getItem(i).isSelected = (i == position)
            }
            mAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Neither an outside touch nor back closes the dialog, so only a successful submit
        // dismisses it.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        arguments?.let {
            val attendKqInitBean = it.getSerializable(EXTRA.DATA) as AttendKqInitBean?
            this@AttendMainBanciListDialogFragment.mAttendKqInitBean = attendKqInitBean
            // updateDatas loads the server shifts first, and the rest entry is then inserted at
            // index 0, pushing each shift down one place. With 3 shifts the list has 4 rows, and
            // the first server shift sits at position 1.
            mAdapter?.updateDatas(attendKqInitBean?.banciList)

            // 还有个休息班次
            val restAttendKqPaibanInfoBean = AttendKqPaibanInfoBean()
            restAttendKqPaibanInfoBean.bcId = "4"
            restAttendKqPaibanInfoBean.bcName = I18nUtils.getString(R.string.work_attend_main_banci_rest)
            mAdapter?.addData(0, restAttendKqPaibanInfoBean)

            mAdapter?.notifyDataSetChanged()
        }
        // Runs even when there are no arguments. mEmptyView is lateinit, so onViewCreated must
        // already have set it.
        mEmptyView.visibility = if ((mAdapter?.itemCount ?: 0) > 0) View.GONE else View.VISIBLE
    }

    /**
     * Checks run in this order: missing init data, then no selection, then a request already
     * running. A request is built only when all three pass.
     */
    private fun submitBanci() {
        if (null != mAttendKqInitBean) {
            if (mPosition < 0) {
                showToast(I18nUtils.getString(R.string.work_attend_main_banci_selected_null))
            } else {
                if (isSubmitting) {
                    showToast(I18nUtils.getString(R.string.rs_base_uploading))
                } else {
                    isSubmitting = true
                    // mPosition is an adapter index, so choosing position 0 sends the rest entry's
                    // bcId.
                    val attendKqPaibanInfoBean = mAdapter!!.getItem(mPosition)
                    val requestBuilder = HttpRequest.Builder("/DorlevikPlatform/MobileInterface/ios.mb?method=paibanAfter")
                    val jsonObject = JSONObject()
                    JsonUtils.optPut(jsonObject, "staffId", AppConfigClient.getAppConfigClient().oaUser.staffId)
                    JsonUtils.optPut(jsonObject, "bcId", attendKqPaibanInfoBean.bcId)
                    JsonUtils.optPut(jsonObject, "teamId", mAttendKqInitBean!!.teamId)
                    // The shift date is always the device's current day in yyyy-MM-dd form.
                    JsonUtils.optPut(jsonObject, "bcDate", TimeUtils.getCurrentDate("yyyy-MM-dd"))
                    requestBuilder.setJsonParams(jsonObject.toString())
                    MHttpClient.request(activity, requestBuilder, object : IHttpRespListener {
                        override fun onSuccess(result: String) {
                            // On success the dialog closes without reading the response body or
                            // resetting isSubmitting.
                            dismiss()
                        }

                        override fun onError(result: RsHttpError) {
                            // Re-enables the confirm button so the user can retry. No message is
                            // shown here.
                            isSubmitting = false
                        }
                    })
                }
            }
        } else {
            showToast(I18nUtils.getMsgString(R.string.work_attend_main_banci_kqinit_failed, "mob_msg_0031"))
        }
    }

    override fun getRVItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Leaves a 2-pixel gap below each row and none on the other sides.
        outRect.set(0, 0, 0, 2)
    }

    /**
     * With no header or footer rows, view positions and data positions stay the same.
     */
    override fun getRVOtherViewItemCount(): Int = 0

    override fun getRVCreateItemLayoutId(viewType: Int): Int = R.layout.attend_main_banci_list_item_layout

    override fun onRVBindItemViewHolder(holder: EHRRVBaseVieHolder, viewPosition: Int, realPosition: Int, data: AttendKqPaibanInfoBean) {
        with(data) {
            val selectionCheckBox = holder.itemView.findViewById<CheckBox>(R.id.attend_main_banci_list_item_selection_cb)
            val nameTextView = holder.itemView.findViewById<TextView>(R.id.attend_main_banci_list_item_name_tv)
            val timeTextView = holder.itemView.findViewById<TextView>(R.id.attend_main_banci_list_item_time_tv)
            selectionCheckBox.isChecked = isSelected
            nameTextView.text = bcName.toString()
            // When a code is present it is appended in parentheses, so name "Day" with code "D1"
            // shows "Day (D1)".
            if (!bcCode.isNullOrEmpty()) {
                nameTextView.append(" ($bcCode)")
            }
            timeTextView.visibility = View.VISIBLE
            timeTextView.text = "$beginTime - $endTime"
            // The time line is set first and then hidden when there is no begin time, so rows
            // without times show only the name.
            if (beginTime.isNullOrEmpty()) {
                timeTextView.visibility = View.GONE
            }
        }
    }

    /**
     * There is only one row type, matching the single item layout.
     */
    override fun getRVItemViewType(position: Int): Int = 0

}
