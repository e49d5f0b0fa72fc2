/*
 * Shows the contacts home tab as a list with a header holding a search entry, the top organisation
 * name and the current user's department, rows of users, and a footer holding a user count.
 * Loading is a two-step chain: the department tree is requested first, and its observer picks the
 * root and the user's department, fills the header, then asks for the users of the user's
 * department. The user observer closes the loading and refresh indicators, sets the footer count
 * and hands the list to the adapter. Swipe-to-refresh restarts the chain from the tree request,
 * while the base list's own pull refresh stays off.
 */
package com.priletec.redvoice.ui.fragment

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.imageview.ShapeableImageView
import com.priletec.redvoice.R
import com.priletec.redvoice.ui.contacts.ContactDetailActivity
import com.priletec.redvoice.ui.contacts.ContactSearchActivity
import com.priletec.redvoice.ui.contacts.ContactTreeActivity
import com.priletec.redvoice.ui.contacts.bean.ContactDeptAndUserBean
import com.priletec.redvoice.ui.contacts.bean.ContactDeptItemBean
import com.priletec.redvoice.ui.contacts.bean.ContactUserItemBean
import com.priletec.redvoice.ui.contacts.viewmodel.ContactDeptTreeListViewModel
import com.priletec.redvoice.ui.contacts.viewmodel.ContactUserListViewModel
import com.priletec.redvoice.ui.login.OAUser
import com.priletec.redvoice.utils.AppConfigClient
import com.priletec.rsbaselib.ui.base.recyclerView.EHRRVBaseVieHolder
import com.priletec.rsbaselib.ui.fragment.EHRBaseRecyclerViewFragment
import com.priletec.rsbaselib.utils.EHRImageLoader
import com.priletec.rsbaselib.utils.EXTRA
import com.priletec.rsbaselib.utils.UrlSplicingUtils
import com.dorlevik.rssdk.app.adapter.RecyclerViewCommonAdapter
import com.dorlevik.rssdk.view.pulltorefresh.PullToRefreshBase
import java.io.Serializable
import java.util.ArrayList

class HomeTabContactsFragment : EHRBaseRecyclerViewFragment<ContactUserItemBean>() {
    /**
     * Department whose users are requested; assigned only in onActivityCreated from the logged-in
     * user's staffDeptIds, so every user request in this class targets that department.
     */
    private var mStruId4OrgDeptTreeAndUsers: String? = null // 组织架构ID
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var mViewHeaderCompanyNameTv: TextView // 单位名称
    private lateinit var mViewHeaderCurUserDeptNameTv: TextView // 本人科室全称

    /**
     * Tree code sent to the search screen: taken from the root department, cleared when the tree
     * comes back empty, and filled from the user result only while it is still null or empty.
     */
    private var mStruTreeCode: String? = null // 组织树code
    /**
     * Root department of the latest tree; null while no tree has loaded or when the tree is empty,
     * in which case the whole-organisation header entry shows a notice instead of opening the
     * tree.
     */
    private var mTopOrgDeptBean: ContactDeptItemBean? = null
    private lateinit var mFootTextView: TextView
    private var mContactDeptTreeListViewModel: ContactDeptTreeListViewModel? = null
    private var mContactUserListViewModel: ContactUserListViewModel? = null

    override fun onCreateRootView(): Int {
        return R.layout.home_tab_contacts_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Inflated without a parent and attached to the adapter as a header further down, so it
        // scrolls with the rows.
        val headerView = mInflater.inflate(R.layout.home_tab_new_contacts_header_layout, null)
        val viewHeaderSearchTv =
            headerView.findViewById<TextView>(R.id.home_tab_new_contacts_header_search_tv)
        mViewHeaderCompanyNameTv =
            headerView.findViewById(R.id.home_tab_new_contacts_header_company_name_tv)
        val viewHeaderCompanyAllTv =
            headerView.findViewById<TextView>(R.id.home_tab_new_contacts_header_company_org_tv)
        mViewHeaderCurUserDeptNameTv =
            headerView.findViewById(R.id.home_tab_new_contacts_header_dept_name_tv)
        viewHeaderSearchTv.text = getString(R.string.default_search_hint_keyword)

        mSwipeRefreshLayout = view.findViewById(R.id.home_contact_srl)
        mSwipeRefreshLayout.setColorSchemeResources(
            R.color.rs_base_srl_scheme_color1,
            R.color.rs_base_srl_scheme_color2,
            R.color.rs_base_srl_scheme_color3
        )
        // A swipe only starts the tree request; the spinner is stopped in
        // onFinishForOrgDeptTreeAndUsers once the chained user request answers.
        mSwipeRefreshLayout.setOnRefreshListener { mContactDeptTreeListViewModel?.requestDatas() }
        viewHeaderSearchTv.setOnClickListener {
            val intent = Intent(activity, ContactSearchActivity::class.java)
            // Can still be null if the search entry is tapped before the tree or user result has
            // arrived.
            intent.putExtra(EXTRA.DATA, mStruTreeCode)
            startActivity(intent)
        }
        viewHeaderCompanyAllTv.setOnClickListener {
            if (null == mTopOrgDeptBean) {
                showNotifyDialog(R.string.contact_tree_null, true, null)
                return@setOnClickListener
            }

            val intent = Intent(activity, ContactTreeActivity::class.java)
            intent.putExtra(EXTRA.DATA, mTopOrgDeptBean!!.struId)
            startActivity(intent)
        }
        mViewHeaderCurUserDeptNameTv.setOnClickListener {
            val userBean: OAUser = AppConfigClient.getAppConfigClient().oaUser

            val intent = Intent(activity, ContactTreeActivity::class.java)
            // Opens the tree at the user's own department; the extra_boolean flag is set only on
            // this path, not on the whole-organisation one.
            intent.putExtra(EXTRA.DATA, userBean.staffDeptIds)
            intent.putExtra("extra_boolean", true)
            startActivity(intent)
        }

        getRVAdapter().addHeaderView(headerView)

        // Vertical padding for the footer text, read once from a dimension resource.
        val padding = resources.getDimension(R.dimen.rs_media).toInt()

        mFootTextView = TextView(activity)
        mFootTextView.width = ViewGroup.LayoutParams.MATCH_PARENT
        mFootTextView.setPadding(0, padding, 0, padding)
        mFootTextView.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER
        mFootTextView.setTextColor(resources.getColor(R.color.default_gray))
        mFootTextView.setBackgroundColor(resources.getColor(R.color.rs_white))
        mFootTextView.layoutParams =
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        // The footer is added after the header, so the adapter's real item count and positions
        // cover the user rows only.
        val rvAdapter: RecyclerViewCommonAdapter<ContactUserItemBean, EHRRVBaseVieHolder> = getRVAdapter()
        rvAdapter.addFooterView(mFootTextView)
    }

    /**
     * Pull refresh of the base list is turned off because the SwipeRefreshLayout handles
     * refreshing.
     */
    override fun initRVRefreshMode(): PullToRefreshBase.Mode {
        return PullToRefreshBase.Mode.DISABLED
    }

    override fun onRVItemClick(view: View, position: Int) {
        super.onRVItemClick(view, position)

        // The clicked user bean is passed whole to the detail screen as a Serializable extra.
        val bean = getRVAdapter().getItem(position)
        val intent = Intent(activity, ContactDetailActivity::class.java)
        intent.putExtra(EXTRA.DATA, bean as Serializable)
        startActivity(intent)
    }

    override fun getRVCreateItemLayoutId(viewType: Int): Int {
        return R.layout.home_tab_contacts_user_item_layout
    }

    override fun getRVItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Rows get no extra spacing.
        outRect.set(0, 0, 0, 0)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val userBean = AppConfigClient.getAppConfigClient().oaUser

        // Both view models are scoped to the host activity, and their observers use
        // viewLifecycleOwner, so updates stop when this fragment's view is destroyed.
        mContactDeptTreeListViewModel = ViewModelProvider(activity!!).get(
            ContactDeptTreeListViewModel::class.java
        )
        mContactDeptTreeListViewModel!!.mDeptDatas.observe(
            viewLifecycleOwner,
            Observer<java.util.ArrayList<ContactDeptItemBean>?> {
                onOrgDeptTreeListFinish(it)
            })

        mContactUserListViewModel = ViewModelProvider(activity!!).get(
            ContactUserListViewModel::class.java
        )
        mContactUserListViewModel!!.mContactDeptAndUserBean.observe(
            viewLifecycleOwner,
            Observer<ContactDeptAndUserBean> {
                onFinishForOrgDeptTreeAndUsers(it)
            })

        // Must be set before the first request, because the tree observer reads it when it chains
        // the user request.
        mStruId4OrgDeptTreeAndUsers = userBean.staffDeptIds
        // The loading dialog is closed either in the tree handler's early-return branches or in
        // the user result handler.
        showLoadingDialog()
        onRefreshListView()
    }

    override fun onRefreshListView() {
        mContactDeptTreeListViewModel!!.requestDatas()
    }

    /**
     * 获取组织树
     */
    private fun onOrgDeptTreeListFinish(result: ArrayList<ContactDeptItemBean>?) {
        // Empty or null tree: both header names are hidden, root and tree code cleared, and users
        // are still requested for the user's department.
        if (null == result || result.isEmpty()) {
            dissLoadingDialog()
            mViewHeaderCompanyNameTv.visibility = View.GONE
            mViewHeaderCurUserDeptNameTv.visibility = View.GONE
            mTopOrgDeptBean = null
            mStruTreeCode = null

            mContactUserListViewModel!!.requestDatas(
                getStruId4OrgDeptTreeAndUsers(),
                isGetParent4OrgDeptTreeAndUsers()
            )
            return
        }

        var curUserDeptBean: ContactDeptItemBean? = null
        // A refresh brings a new tree, so the root is looked up again.
        mTopOrgDeptBean = null
        val userBean = AppConfigClient.getAppConfigClient().oaUser

        // One pass finds the root (struId "-1") and the user's department, stopping as soon as
        // both have been found.
        for (item in result) {
            if ("-1" == item.struId) {
                mTopOrgDeptBean = item
            }

            if (userBean.staffDeptIds == item.struId) {
                curUserDeptBean = item
            }

            if (null != mTopOrgDeptBean && null != curUserDeptBean) {
                break
            }
        }

        if (null == mTopOrgDeptBean) {
            // With no "-1" entry, the first item of the list is treated as the root.
            mTopOrgDeptBean = result[0]
        }
        // The root bean is marked selected and its tree code and name fill the search target and
        // header.
        mTopOrgDeptBean!!.isSelected = true
        mStruTreeCode = mTopOrgDeptBean!!.struTreeCode
        mViewHeaderCompanyNameTv.text = mTopOrgDeptBean?.struName
        mViewHeaderCompanyNameTv.visibility = View.VISIBLE

        // The user's department is missing from the tree: its row is hidden, though its text still
        // gets the user's deptName, and the user request goes ahead.
        if (null == curUserDeptBean) {
            dissLoadingDialog()
            mViewHeaderCurUserDeptNameTv.visibility = View.GONE
            mViewHeaderCurUserDeptNameTv.text = userBean.deptName

            mContactUserListViewModel!!.requestDatas(
                getStruId4OrgDeptTreeAndUsers(),
                isGetParent4OrgDeptTreeAndUsers()
            )
            return
        }

        // 本人科室名前拼接上级部门名（顶级组织除外）
        var curUserOrgName = curUserDeptBean.struName
        // Prefixes only the direct parent's name, e.g. parent "Surgery" and department "Ward 3"
        // give "Surgery-Ward 3"; the "-1" root is skipped, and if no parent matches the name stays
        // alone.
        for (tempBean in result) {
            if ("-1" == tempBean.struId) {
                continue
            }

            if (tempBean.struId == curUserDeptBean.parentStruId) {
                curUserOrgName = "${tempBean.struName}-${curUserOrgName}"
                break
            }
        }
        mViewHeaderCurUserDeptNameTv.text = curUserOrgName
        mViewHeaderCurUserDeptNameTv.visibility = View.VISIBLE

        mContactUserListViewModel!!.requestDatas(
            getStruId4OrgDeptTreeAndUsers(),
            isGetParent4OrgDeptTreeAndUsers()
        )
    }

    /**
     * 获取当前选中组织部门及对应员工
     *
     * @return 组织部门ID
     */
    private fun getStruId4OrgDeptTreeAndUsers(): String? {
        // Returns the department id fixed in onActivityCreated.
        return mStruId4OrgDeptTreeAndUsers
    }

    /**
     * 获取该组织部门是否包含父类
     *
     * @return 是否包含父类
     */
    private fun isGetParent4OrgDeptTreeAndUsers(): String? {
        // Always null, so every user request is sent with a null second argument.
        return null
    }

    /**
     * 组织结构+人员
     */
    private fun onFinishForOrgDeptTreeAndUsers(result: ContactDeptAndUserBean?) {
        // Dialog and spinner are closed before the null check, so both end even on a null result.
        dissLoadingDialog()
        mSwipeRefreshLayout.isRefreshing = false
        if (null == result) {
            // A null result sets the count to 0 and leaves the current rows unchanged.
            mFootTextView.text = getString(R.string.contact_tree_user_count, 0)
            return
        }
        // Falls back to the result's tree code only when the tree gave none, e.g. after an empty
        // tree.
        if (mStruTreeCode.isNullOrEmpty()) {
            mStruTreeCode = result.struTreeCode
        }
        mFootTextView.text =
            getString(R.string.contact_tree_user_count, result.allUniqueUserCount)
        notifyDataSetChanged4Adapter(result.userList)
    }

    override fun onRVBindItemViewHolder(
        holder: EHRRVBaseVieHolder,
        viewPosition: Int,
        realPosition: Int,
        data: ContactUserItemBean
    ) {
        val userImg =
            holder.itemView.findViewById<ShapeableImageView>(R.id.home_tab_contacts_user_item_header_img)
        val userNameTv = holder.itemView.findViewById<TextView>(R.id.home_tab_contacts_user_item_name_tv)
        val userDeptTv = holder.itemView.findViewById<TextView>(R.id.home_tab_contacts_user_item_postname_tv)
        val userAdminTv =
            holder.itemView.findViewById<TextView>(R.id.home_tab_contacts_user_item_admin_tv)
        val partTimeTv =
            holder.itemView.findViewById<TextView>(R.id.home_tab_contacts_user_item_part_tv)
        val posTv = holder.itemView.findViewById<TextView>(R.id.home_tab_contacts_user_item_onjob_tv)
        val bottomLeftLine = holder.itemView.findViewById<View>(R.id.home_tab_contacts_user_item_bottom_left_line)
        val notPositionDetail =
            holder.itemView.findViewById<TextView>(R.id.home_tab_contacts_user_item_notonjob_date_tv)
        // isDeptPrincipal "1" shows the principal tag; postStruId "0" shows the part-time tag.
        userAdminTv.visibility = if ("1" == data.isDeptPrincipal) View.VISIBLE else View.GONE
        partTimeTv.visibility =
            if ("0" == data.postStruId) View.VISIBLE else View.GONE
        // realPosition excludes header and footer, so with 5 users only realPosition 4 shows the
        // bottom line.
        bottomLeftLine.visibility =
            if (realPosition == getRVAdapter().getRealItemCount() - 1) View.VISIBLE else View.GONE

        // isOnJob "2" shows the departed label with a "(begin 至 end)" date range; any other value
        // hides both views.
        if ("2" == data.isOnJob) {
            posTv.visibility = View.VISIBLE
            posTv.text = "离任"
            // 离任职详细信息
            notPositionDetail.visibility = View.VISIBLE
            val tips = "(${data.beginDate} 至 ${data.endDate})"
            notPositionDetail.text = tips
        } else {
            posTv.visibility = View.GONE
            notPositionDetail.visibility = View.GONE
        }

        userAdminTv.text = "负责人"
        partTimeTv.text = "兼"
        userNameTv.text = data.userName
        userDeptTv.text = data.postName

        // The photo value is turned into a download URL first, and the default head image is
        // passed along to the loader.
        val userPhotoUrl = UrlSplicingUtils.splicingVWDownUrl(data.userPhoto)
        EHRImageLoader.loadImage(userImg, userPhotoUrl, R.mipmap.ic_default_head_pic_bg)
    }
}
