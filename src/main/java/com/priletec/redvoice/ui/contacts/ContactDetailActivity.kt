/*
 * Shows one contact's detail page. onCreate takes the ContactUserItemBean passed under EXTRA.DATA
 * and fills a list header with its name and photo at once. It then asks ContactDetailViewModel for
 * full details keyed by userId, ptStaffStruId and changeId. When mDatas emits,
 * onFinish4ContactDetail refreshes the header and builds ContactDetailInfoItemBean rows through
 * addRow, which the adapter's ContactDetailItemBuilder renders. The list bean stays in mUserBean
 * because the departure row is built from its fields, not from the fetched detail.
 */
package com.priletec.redvoice.ui.contacts

import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.priletec.redvoice.R
import com.priletec.redvoice.ui.contacts.bean.ContactDetailBean
import com.priletec.redvoice.ui.contacts.bean.ContactDetailInfoItemBean
import com.priletec.redvoice.ui.contacts.bean.ContactUserItemBean
import com.priletec.redvoice.ui.contacts.builder.ContactDetailItemBuilder
import com.priletec.redvoice.ui.contacts.viewmodel.ContactDetailViewModel
import com.priletec.rsbaselib.ui.base.EHRBaseRecyclerViewActivity
import com.priletec.rsbaselib.ui.base.recyclerView.EHRRVBaseVieHolder
import com.priletec.rsbaselib.utils.EHRImageLoader
import com.priletec.rsbaselib.utils.EXTRA
import com.priletec.rsbaselib.utils.UrlSplicingUtils
import com.dorlevik.rssdk.app.adapter.RecyclerViewCommonAdapter
import com.dorlevik.rssdk.view.pulltorefresh.PullToRefreshBase

/**
 * 联系人详情：头像、姓名，下面逐行显示联系方式与任职信息，手机号一行可拨号
 */
class ContactDetailActivity : EHRBaseRecyclerViewActivity<ContactDetailInfoItemBean>() {

    /**
     * Null when the intent carries no EXTRA.DATA; every later use goes through ?. calls, so the
     * request then goes out with null ids.
     */
    private var mUserBean: ContactUserItemBean? = null
    private lateinit var mHeaderImg: ImageView
    private lateinit var mHeaderNameTv: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitlebarTitleText("详细资料")
        mUserBean = intent.getSerializableExtra(EXTRA.DATA) as ContactUserItemBean?

        val headerView = layoutInflater.inflate(R.layout.contact_detail_header_layout, null)
        mHeaderImg = headerView.findViewById(R.id.contact_detail_header_img)
        mHeaderNameTv = headerView.findViewById(R.id.contact_detail_header_name_tv)
        // The header is filled from the list bean first, so a name and photo show while the
        // request runs; onFinish4ContactDetail overwrites them.
        mHeaderNameTv.text = mUserBean?.userName
        EHRImageLoader.loadImage(mHeaderImg, UrlSplicingUtils.splicingVWDownUrl(mUserBean?.userPhoto), R.mipmap.ic_default_head_pic_bg)
        // The header view is added before any rows exist, so it sits above the detail rows once
        // notifyDataSetChanged4Adapter supplies them.
        getRVAdapter().addHeaderView(headerView)

        val viewModel = ViewModelProvider(this).get(ContactDetailViewModel::class.java)
        // Each emission, including null, goes to onFinish4ContactDetail.
        viewModel.mDatas.observe(this, Observer { onFinish4ContactDetail(it) })
        showLoadingDialog()
        viewModel.requestDatas(mUserBean?.userId, mUserBean?.ptStaffStruId, mUserBean?.changeId)
    }

    private fun onFinish4ContactDetail(bean: ContactDetailBean?) {
        // A null result is treated as a failed request: the loading dialog closes and a notify
        // dialog reports it, leaving the header with the list bean's values and no rows.
        if (bean == null) {
            dissLoadingDialog()
            showNotifyDialog("获取联系人详情失败.", true, null)
            return
        }
        mHeaderNameTv.text = bean.userName
        // An empty photo in the detail keeps the image already loaded from the list bean instead
        // of resetting it to the placeholder.
        if (!TextUtils.isEmpty(bean.userPhoto)) {
            EHRImageLoader.loadImage(mHeaderImg, UrlSplicingUtils.splicingVWDownUrl(bean.userPhoto), R.mipmap.ic_default_head_pic_bg)
        }
        val rows = ArrayList<ContactDetailInfoItemBean>()
        // Only the mobile row passes isPhone, and only when the number is non-empty, so the dial
        // icon never appears on a blank row.
        addRow(rows, "手机", bean.mobile, !TextUtils.isEmpty(bean.mobile))
        // Rows are added even when the value is null or empty, so the page always lists these
        // seven labels in this order.
        addRow(rows, "邮箱", bean.eMail)
        addRow(rows, "单位", bean.belongUnitOrgName)
        addRow(rows, "部门", bean.deptName)
        // The main post wins; postName is shown only when mainPostName is null or empty.
        addRow(rows, "岗位", if (TextUtils.isEmpty(bean.mainPostName)) bean.postName else bean.mainPostName)
        addRow(rows, "兼职岗位", bean.conPostName)
        addRow(rows, "直属上级", bean.bossName)
        // 离任人员显示任职起止日期
        if ("2" == mUserBean?.isOnJob) {
            // Uses the list bean's dates, so values A and B render as "A 至 B"; a null date is
            // printed as the text "null".
            addRow(rows, "离任", "${mUserBean?.beginDate} 至 ${mUserBean?.endDate}")
        }
        notifyDataSetChanged4Adapter(rows)
    }

    /**
     * Every row leaves orderNum at 0 and fieldName null, so none is set up as a web-link row;
     * isPhone stays false for every caller except the mobile row.
     */
    private fun addRow(rows: ArrayList<ContactDetailInfoItemBean>, name: String, value: String?, isPhone: Boolean = false) {
        val item = ContactDetailInfoItemBean()
        item.aliasName = name
        item.value = value
        item.isShowPhone = isPhone
        rows.add(item)
    }

    override fun initRVAdapter(): RecyclerViewCommonAdapter<ContactDetailInfoItemBean, EHRRVBaseVieHolder> {
        return RecyclerViewCommonAdapter(ContactDetailItemBuilder())
    }

    /**
     * No pull gesture is offered; details load only from onCreate.
     */
    override fun initRVRefreshMode(): PullToRefreshBase.Mode {
        return PullToRefreshBase.Mode.DISABLED
    }

    /**
     * 行的创建与绑定由ContactDetailItemBuilder完成
     */
    override fun getRVCreateItemLayoutId(viewType: Int): Int {
        return R.layout.contact_detail_item_layout
    }

    override fun onRVBindItemViewHolder(holder: EHRRVBaseVieHolder, viewPosition: Int, realPosition: Int, data: ContactDetailInfoItemBean) {
    }
}
