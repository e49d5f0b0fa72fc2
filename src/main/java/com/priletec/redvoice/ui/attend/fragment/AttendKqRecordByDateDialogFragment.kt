/*
 * Shows a dialog listing one date's attendance punch records, each row showing a time and an
 * address. show() stores the date before the dialog is shown. onViewCreated wires the list,
 * passing this fragment as the row callback and decoration callback, and makes a tap on the title
 * dismiss the dialog. onActivityCreated loads the config client, falls back to today's date, then
 * calls onRefreshListView. That method posts the date and fills the adapter from the parsed
 * response, toggling the empty view.
 */
package com.priletec.redvoice.ui.attend.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.reflect.TypeToken
import com.priletec.redvoice.R
import com.priletec.redvoice.http.MHttpClient
import com.priletec.redvoice.module.i18n.I18nUtils
import com.priletec.redvoice.ui.attend.bean.AttendKqRecordItemBean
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
import com.priletec.rsbaselib.utils.PublicUtils
import com.dorlevik.http.error.RsHttpError
import com.dorlevik.http.impl.HttpRequest
import com.dorlevik.rssdk.app.adapter.RecyclerViewCommonAdapter
import com.dorlevik.rssdk.bean.RsBaseListField
import com.dorlevik.rssdk.utils.GsonUtils
import com.dorlevik.rssdk.utils.JsonUtils

import org.json.JSONObject

/**
 * description ：打卡记录弹窗
 */
class AttendKqRecordByDateDialogFragment() : RsCommonDialogFragment(),
    IBaseRecyclerViewItemDecorationCallback, IBaseRecyclerViewCallback<AttendKqRecordItemBean, EHRRVBaseVieHolder> {

    /**
     * Date sent as kqDate; null or empty is replaced with today's date in yyyy-MM-dd format before
     * the first request.
     */
    var mDateStr: String? = null

    private lateinit var mEmptyView: View
    private lateinit var mRecyclerView: RecyclerView
    private var mAdapter: RecyclerViewCommonAdapter<AttendKqRecordItemBean, EHRRVBaseVieHolder>? = null

    /**
     * Read during row binding; until onActivityCreated assigns it, the rootId check is false and
     * the raw kqTime is shown.
     */
    private var mAppConfigClient: AppConfigClient? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.attend_kq_record_by_date_dialogfragment, container)
    }

    override fun initDialogWindowHeight(): Int {
        // Window height is 60% of the second value from getScreenInformation, truncated (e.g. 2000
        // gives 1200); activity!! throws if the fragment is detached.
        return (PublicUtils.getScreenInformation(activity!!)[1] * 0.6).toInt()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mEmptyView = view.findViewById(R.id.base_empty_layout)
        mRecyclerView = view.findViewById(R.id.attend_kq_record_by_date_recyclerview)
        // Row spacing comes from getRVItemOffsets via this fragment.
        mRecyclerView.addItemDecoration(EHRBaseRVItemDivider(this))
        mRecyclerView.layoutManager = LinearLayoutTopManager(activity)
        // The builder gets this fragment as its IBaseRecyclerViewCallback, so the overrides at the
        // end of the class supply the row layout, view type and binding.
        mAdapter = RecyclerViewCommonAdapter(EHRBaseRVItemBuilder(this))
        mRecyclerView.adapter = mAdapter
        val listener = View.OnClickListener {
            dismiss()
        }
        (view.findViewById<View>(R.id.attend_kq_record_by_date_title_tv) as TextView).apply {
            setOnClickListener(listener)
            text = I18nUtils.getString("打卡记录")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mAppConfigClient = AppConfigClient.getAppConfigClient()
        // The request needs a date, so a missing or empty one defaults to today.
        if (null == mDateStr || mDateStr!!.isEmpty()) {
            mDateStr = TimeUtils.getCurrentDate("yyyy-MM-dd")
        }
        // Runs after mAppConfigClient is set, so rows bound from this response see the config.
        onRefreshListView()
    }

    /**
     * 刷新列表
     */
    fun onRefreshListView() {
        val builder = HttpRequest.Builder("/DorlevikPlatform/MobileInterface/ios.mb?method=getKqListByDate")
        val reqJson = JSONObject()
        JsonUtils.optPut(reqJson, "kqDate", mDateStr)
        builder.setJsonParams(reqJson.toString())
        MHttpClient.request(activity, builder, object : IHttpRespListener {
            override fun onSuccess(result: String) {
                // The TypeToken keeps the generic element type, so Gson builds
                // AttendKqRecordItemBean items rather than untyped maps.
                val respField: RsBaseListField<AttendKqRecordItemBean>? = GsonUtils.fromJson(result, object : TypeToken<RsBaseListField<AttendKqRecordItemBean>>() {}.type)
                // A null result is passed on as well.
                mAdapter?.updateDatas(respField?.`result`)
                mAdapter?.notifyDataSetChanged()
                // The empty view shows when parsing gives null, result is null, or the list is
                // empty.
                mEmptyView.visibility = if (respField == null || respField.`result` == null || respField.`result`!!.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun onError(result: RsHttpError) {
                // Only the empty view changes on error; rows already in the adapter stay as they
                // were.
                mEmptyView.visibility = View.VISIBLE
            }
        })
    }


    /**
     * Stores the date before super.show so onActivityCreated sends it instead of today's date.
     */
    fun show(manager: FragmentManager, tag: String, dateStr: String?) {
        mDateStr = dateStr
        super.show(manager, tag)
    }

    override fun getRVItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Sets left, top and right to 0 and bottom to 2, leaving a 2-pixel gap below each row.
        outRect[0, 0, 0] = 2
    }

    override fun onRVBindItemViewHolder(holder: EHRRVBaseVieHolder, viewPosition: Int, realPosition: Int, data: AttendKqRecordItemBean) {
        val typeTv: TextView = holder.itemView.findViewById(R.id.attend_kq_census_list_item_type_tv)
        val addTv: TextView = holder.itemView.findViewById(R.id.attend_kq_census_list_item_add_tv)
        // For rootId "dahua" the time goes through TimeUtils.subYMDString; any other rootId, or a
        // null config client, shows kqTime unchanged.
        typeTv.text = if ("dahua" == mAppConfigClient?.rootId) TimeUtils.subYMDString(data.kqTime) else data.kqTime
        addTv.text = data.address
    }

    override fun getRVCreateItemLayoutId(viewType: Int): Int {
        return R.layout.attend_kq_census_list_item_layout
    }

    /**
     * No extra rows beyond the data items.
     */
    override fun getRVOtherViewItemCount(): Int {
        return 0
    }

    /**
     * All rows share view type 0, so getRVCreateItemLayoutId always returns the one layout.
     */
    override fun getRVItemViewType(position: Int): Int {
        return 0
    }

}
