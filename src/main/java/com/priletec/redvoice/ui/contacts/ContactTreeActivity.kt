/*
 * Browses an organization tree one department at a time, showing a breadcrumb row of labels, the
 * sub-departments and the users of the current node. Each load goes through startHttpRequest to
 * ContactUserListViewModel, and its LiveData delivers the result to
 * onFinishForOrgDeptTreeAndUsers. That method caches the node in mTempOrgDeptTree and calls
 * buildAllViews, which rebuilds all three sections from the cache. The intent picks one of two
 * modes with isGetParent. In drill mode, each node opened is linked to the previous one through
 * parentBean, and back walks that chain locally. In parent mode, breadcrumbs come from the
 * server's parentList, and back asks the server for the parent.
 */
package com.priletec.redvoice.ui.contacts

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.TypedValue
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.imageview.ShapeableImageView
import com.priletec.redvoice.R
import com.priletec.redvoice.ui.contacts.bean.ContactDeptAndUserBean
import com.priletec.redvoice.ui.contacts.viewmodel.ContactUserListViewModel
import com.priletec.rsbaselib.ui.base.EHRTitleBarBaseActivity
import com.priletec.rsbaselib.utils.EHRImageLoader
import com.priletec.rsbaselib.utils.EXTRA
import com.priletec.rsbaselib.utils.UrlSplicingUtils
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.utils.SpannableUtils

import org.jetbrains.anko.singleLine

/**
 * Views are rebuilt from scratch on every load or navigation step, so no view holds state that
 * outlives a call to buildAllViews.
 */
class ContactTreeActivity : EHRTitleBarBaseActivity() {

    /** 选中id获取其父级：false 先获取其全部下级、true 获取其上级 */
    private var isGetParent = false

    /** 是否获取历史组织(已撤销)和人员(已离任) */
    var isShowHistorical = false

    /** 部门Id:组织架构树和人员 */
    var mStruId4OrgDeptTreeAndUsers: String? = null

    /** 顶层节点struId */
    private var mTopNodeStruIdStr: String? = null
    /** 顶层父结点struId */
    private var mTopParentStruIdStr: String? = null
    /** 父结点顶层label文本 */
    private var mTopLabelStr: String? = null
    /** 暂存树形数据 */
    private var mTempOrgDeptTree: ContactDeptAndUserBean? = null


    /** 组织架构树代码 */
    private var mStruTreeCode: String? = null


    /** 1 加载下级，2 加载上级 */
    var mLoadingMode = 0

    /**
     * Its mContactDeptAndUserBean LiveData is the only way results reach the screen, so it must be
     * created and observed before startHttpRequest runs.
     */
    private lateinit var mContactUserListViewModel: ContactUserListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.contact_tree_activity)

        // The intent extras are: EXTRA.DATA for the starting struId, "extra_data1" for an optional
        // leftmost label, "extra_boolean" to pick parent mode, and "isShowHistorical", which is
        // only passed on to the search and detail screens.
        mStruId4OrgDeptTreeAndUsers = intent.getStringExtra(EXTRA.DATA)
        mTopLabelStr = intent.getStringExtra("extra_data1")
        isGetParent = intent.getBooleanExtra("extra_boolean", false)
        isShowHistorical = intent.getBooleanExtra("isShowHistorical", false)


        RsLog.d("是否展示历史组织(已撤销)和人员(已离任)：${if (isShowHistorical) "是" else "否"}")


        findViewById<TextView>(R.id.contactTreeSearchTv).setOnClickListener {
            var intent = Intent(this, ContactSearchActivity::class.java)

            intent.putExtra("isShowHistorical", isShowHistorical)
            // mStruTreeCode stays null until the first response has been built, so tapping search
            // before that sends null.
            intent.putExtra(EXTRA.DATA, mStruTreeCode)

            startActivity(intent)
        }

        // 左击事件
        setTitlebarLeftOnClickListener {
            finish()
        }

        // The start id is kept so that back in drill mode knows when to finish. The stop marker
        // for the parent walk starts as the start id, or "" when none was given.
        mTopNodeStruIdStr = mStruId4OrgDeptTreeAndUsers
        mTopParentStruIdStr = getStruId4OrgDeptTreeAndUsers()

        mContactUserListViewModel = ViewModelProvider(this).get(ContactUserListViewModel::class.java)
        // The observer is bound to this activity's lifecycle and registered before the first
        // request, so the response is not missed.
        mContactUserListViewModel.mContactDeptAndUserBean.observe(this, Observer {
            onFinishForOrgDeptTreeAndUsers(it)
        })

        // The dialog is shown before every request; onFinishForOrgDeptTreeAndUsers dismisses it.
        showLoadingDialog()
        startHttpRequest()
    }

    /**
     * 获取组织架构树和人员
     */
    fun startHttpRequest() {
        // Sends the current id ("" when null or empty) and the flag "1" for parent mode or "0"
        // otherwise. For example, isGetParent true with id "D5" sends ("D5", "1").
        mContactUserListViewModel.requestDatas(getStruId4OrgDeptTreeAndUsers(), isGetParent4OrgDeptTreeAndUsers())
    }

    /**  部门Id:组织架构树和人员*/
    private fun getStruId4OrgDeptTreeAndUsers() = if (TextUtils.isEmpty(mStruId4OrgDeptTreeAndUsers)) "" else mStruId4OrgDeptTreeAndUsers!!

    /** 获取父结点选中时，先获取其全部下级(false),或获取其上级(true) */
    private fun isGetParent4OrgDeptTreeAndUsers() = if (isGetParent) "1" else "0"

    /**
     * 组织架构树和人员
     */
    private fun onFinishForOrgDeptTreeAndUsers(bean: ContactDeptAndUserBean?) {
        // The dialog is dismissed even when the result is null. A null result leaves the previous
        // tree and views as they were.
        dissLoadingDialog()
        if (bean == null) {
            return
        }

        // Mode 1 links the new node to the node shown before it. The parentBean chain then records
        // the drill path that buildLabelView draws and onBackPressed pops. Modes 2 and 0 replace
        // the cache without linking. mLoadingMode is never set back to 0, so it keeps whatever
        // value the last tap set.
        if (mLoadingMode == 1) {
            // 下二级
            bean.parentBean = mTempOrgDeptTree
            mTempOrgDeptTree = bean
        } else if (mLoadingMode == 2) {
            // 上二级
            mTempOrgDeptTree = bean
        } else {
            // 新建
            mTempOrgDeptTree = bean
        }

        // 构建视图
        buildAllViews()
    }

    /**
     * 构建所有控件
     */
    private fun buildAllViews() {
        // Every label is inserted at index 0, so the label added last is the leftmost; clearing
        // first keeps labels from piling up across rebuilds.
        findViewById<LinearLayout>(R.id.contactTreeDeptLabelLayout).removeAllViews()

        val deptTreeBean: ContactDeptAndUserBean? = mTempOrgDeptTree


        // When no tree is cached, userCount is null and is still passed to the string resource.
        val userCount = deptTreeBean?.allUniqueUserCount
        val tvUserCount = findViewById<TextView>(R.id.contactTreeUserCountTv)
        tvUserCount.text = getString(R.string.contact_tree_user_count, userCount)

        deptTreeBean?.let { mTempOrgDeptTree ->

            // 全局组织架构树代码
            mStruTreeCode = mTempOrgDeptTree.struTreeCode

            RsLog.d("mStruTreeCode = $mStruTreeCode")

            setActionBarTitle(mTempOrgDeptTree.struName)

            if (isGetParent) {
                // With no parent list, a single gray label for the current node is shown; tapping
                // it calls onBackPressed, which finishes because parentList is empty.
                if (mTempOrgDeptTree.parentList.isNullOrEmpty()) {
                    val label = if (mTempOrgDeptTree.struName.isNullOrEmpty()) "" else mTempOrgDeptTree.struName!!

                    initLabelTextView(false, R.color.default_gray).apply {
                        text = label
                        setOnClickListener {
                            onBackPressed()
                        }

                        this@ContactTreeActivity.findViewById<LinearLayout>(R.id.contactTreeDeptLabelLayout).addView(this, 0)
                    }
                } else {
                    buildLabelView(false, mTempOrgDeptTree, R.color.default_gray)

                    RsLog.d("mTopParentStruIdStr = $mTopParentStruIdStr")
                    // 从顶层父结点以下的上级结点
                    val parents = arrayListOf<ContactDeptAndUserBean>()

                    // Walks the parents from the end of parentList and stops at the stop marker.
                    // For example, parentList [A, B, C] with the marker B gives parents [C]. With
                    // the marker absent, the result is [C, B, A].
                    for (bean in mTempOrgDeptTree.parentList!!.reversed()) {
                        if (mTopParentStruIdStr == bean.struId) {
                            break
                        }
                        parents.add(bean)
                    }
                    // The current label was added first. Then parents[size-1] down to parents[1]
                    // become clickable labels, and parents[0] becomes a plain label whose tap
                    // means back. With parents [C, B] the row reads C, B, current.
                    if (parents.size > 0) {
                        var label = ""
                        for (i in parents.size - 1 downTo 1) {
                            val bean = parents[i]
                            buildLabelView(true, bean, R.color.contact_tree_cur_label_txt_color)
                        }
                        parents[0].struName?.let { label = it }

                        initLabelTextView(true, R.color.contact_tree_cur_label_txt_color).apply {
                            text = label
                            setOnClickListener {
                                onBackPressed()
                            }

                            this@ContactTreeActivity.findViewById<LinearLayout>(R.id.contactTreeDeptLabelLayout).addView(this, 0)
                        }
                    }
                }
            } else {
                // In drill mode, buildLabelView recurses along parentBean, so the whole drill path
                // appears root-first.
                buildLabelView(false, mTempOrgDeptTree, R.color.default_gray)
            }

            // 自动滑动到末尾
            postDelay(Runnable {
                findViewById<HorizontalScrollView>(R.id.contactTreeDeptLabelSv).fullScroll(HorizontalScrollView.FOCUS_RIGHT)
            }, 100L)

            // 部门
            buildDeptView(mTempOrgDeptTree)

            // 人员
            buildUserView(mTempOrgDeptTree)
        }

        // 顶层标签(父级架构)
        if (!isGetParent && !mTopLabelStr.isNullOrEmpty()) {
            initLabelTextView(true, R.color.default_gray_dark).apply {
                text = mTopLabelStr
                setOnClickListener {
                    onBackPressed()
                }
                this@ContactTreeActivity.findViewById<LinearLayout>(R.id.contactTreeDeptLabelLayout).addView(this, 0)
            }
        }

    }

    /**
     * Text size is in dp, but padding, drawable padding and the 14x24 arrow bounds are raw pixels.
     * Callers pass false for the current node and true for its ancestors.
     */
    private fun initLabelTextView(showRightArrow: Boolean, colorResId: Int) = TextView(this).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        singleLine = true

        setTextColor(ContextCompat.getColor(this@ContactTreeActivity, colorResId))

        setPadding(6, 0, 6, 0)

        if (showRightArrow) {
            compoundDrawablePadding = 12

            ContextCompat.getDrawable(context, R.mipmap.arrow_right_small)
                    ?.apply { setBounds(0, 0, 14, 24)  }
                    .let {
                        this.setCompoundDrawables(null, null, it, null)
                    }

        }
    }

    /**
     * 构建标题菜单组织架构tree (递归)
     */
    private fun buildLabelView(showRightArrow: Boolean, orgDeptTreeAndUsersBean: ContactDeptAndUserBean, colorResId: Int) {
        val labelTv = initLabelTextView(showRightArrow, colorResId).apply {
            text = orgDeptTreeAndUsersBean.struName
            tag = orgDeptTreeAndUsersBean
            setOnClickListener { v ->
                val bean = v.tag as ContactDeptAndUserBean
                RsLog.d("bean = $bean")
                // A node with neither subList nor userList loaded, such as one taken from
                // parentList, is fetched with mode 2 and becomes the new stop marker. A node
                // already loaded in the drill chain is shown again from memory without a request,
                // and labels below it drop out of the row.
                if (bean.subList == null && bean.userList == null) {
                    mStruId4OrgDeptTreeAndUsers = bean.struId
                    // 重新上二级组织架构树
                    mTopParentStruIdStr = bean.struId

                    mLoadingMode = 2

                    showLoadingDialog()
                    startHttpRequest()
                } else {
                    mTempOrgDeptTree = bean
                    buildAllViews()
                }
            }

        }
        findViewById<LinearLayout>(R.id.contactTreeDeptLabelLayout).addView(labelTv, 0)

        // Re-applies the same color initLabelTextView set, then continues up the chain.
        if (orgDeptTreeAndUsersBean.parentBean != null) {
            labelTv.setTextColor(ContextCompat.getColor(this@ContactTreeActivity, colorResId))
            orgDeptTreeAndUsersBean.parentBean?.let { buildLabelView(true, it, R.color.contact_tree_cur_label_txt_color) }
        }
    }

    /**
     * 子部门
     */
    private fun buildDeptView(orgDeptTreeAndUsersBean: ContactDeptAndUserBean) {
        findViewById<LinearLayout>(R.id.contactTreeSubDeptListLayout).removeAllViews()

        // An empty or null sub-department list hides the whole section.
        if (orgDeptTreeAndUsersBean.subList.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.contactTreeSubDeptListLayout).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.contactTreeSubDeptListLayout).visibility = View.VISIBLE
            orgDeptTreeAndUsersBean.subList?.forEachIndexed { index, bean ->
                val v = layoutInflater.inflate(R.layout.contacts_tree_dept_item_layout, null)
                val builder = SpannableStringBuilder()
                // For inUse "2", the whole line, name and count, is gray and struck through.
                // Otherwise only the count is mid-gray. Both give text such as "Sales\t ( 12 )".
                if ("2" == bean.inUse) {
                    SpannableUtils.appendStyled(builder,
                            String.format("%s\t ( %d )",
                                    bean.struName,
                                    bean.userCount),
                            ForegroundColorSpan(resources.getColor(R.color.default_gray)),
                            StrikethroughSpan())
                } else {
                    SpannableUtils.appendStyled(builder, String.format("%s", bean.struName))
                    SpannableUtils.appendStyled(builder, String.format("\t ( %d )", bean.userCount)
                            , ForegroundColorSpan(resources.getColor(R.color.default_gray_mid_66))
                    )
                }
                v.findViewById<TextView>(R.id.contacts_tree_dept_item_name_tv).text = builder
                // The divider is hidden on the last row only.
                v.findViewById<View>(R.id.contacts_tree_dept_item_bottom_line).visibility = if (index == orgDeptTreeAndUsersBean.subList!!.size - 1) View.GONE else View.VISIBLE
                // Opening a sub-department uses mode 1, so the response is linked below the
                // current node.
                v.setOnClickListener {
                    mStruId4OrgDeptTreeAndUsers = bean.struId
                    mLoadingMode = 1
                    showLoadingDialog()
                    startHttpRequest()
                }
                findViewById<LinearLayout>(R.id.contactTreeSubDeptListLayout).addView(v)
            }
        }
    }

    /**
     * 人员
     */
    @SuppressLint("SetTextI18n")
    private fun buildUserView(orgDeptTreeAndUsersBean: ContactDeptAndUserBean) {
        findViewById<LinearLayout>(R.id.contactTreeUserListLayout).removeAllViews()
        // Unlike the department section, an empty user list only clears the layout and does not
        // hide it.
        if (orgDeptTreeAndUsersBean.userList.isNullOrEmpty()) {
            return
        }

        orgDeptTreeAndUsersBean.userList?.forEachIndexed { index, bean ->
            val v = layoutInflater.inflate(R.layout.home_tab_contacts_user_item_layout, null)
            v.findViewById<TextView>(R.id.home_tab_contacts_user_item_name_tv).text = bean.userName
            v.findViewById<TextView>(R.id.home_tab_contacts_user_item_postname_tv).text = bean.postName
            // The principal tag is shown only when isDeptPrincipal is "1"; its text is set further
            // down.
            v.findViewById<TextView>(R.id.home_tab_contacts_user_item_admin_tv).visibility = if ("1" == bean.isDeptPrincipal) View.VISIBLE else View.GONE
            // The bottom-left line is the reverse of the department divider: it is visible only on
            // the last row.
            v.findViewById<View>(R.id.home_tab_contacts_user_item_bottom_left_line).visibility = if (index == orgDeptTreeAndUsersBean.userList!!.size - 1) View.VISIBLE else View.GONE

            val onJobTv = v.findViewById<TextView>(R.id.home_tab_contacts_user_item_onjob_tv)
            val notOnJobDateTv = v.findViewById<TextView>(R.id.home_tab_contacts_user_item_notonjob_date_tv)
            val partTv = v.findViewById<TextView>(R.id.home_tab_contacts_user_item_part_tv)

            // For isOnJob "2", the left-office tag and the "(begin 至 end)" range are shown, and
            // partTv keeps its layout default. Otherwise the part-time tag appears only when
            // postStruId is "0".
            if ("2" == bean.isOnJob) {
                onJobTv.visibility = View.VISIBLE
                onJobTv.text = "离任"

                notOnJobDateTv.visibility = View.VISIBLE
                notOnJobDateTv.text = "(${bean.beginDate} 至 ${bean.endDate})"
            } else {
                onJobTv.visibility = View.GONE
                notOnJobDateTv.visibility = View.GONE
                partTv.visibility = if ("0" == bean.postStruId) View.VISIBLE else View.GONE
            }

            // 负责人
            v.findViewById<TextView>(R.id.home_tab_contacts_user_item_admin_tv).text = "负责人"
            // 兼
            partTv.text = "兼"

            // The photo URL is built from userPhoto, and the default head image is shown in its
            // place until the photo loads.
            val fileUrl = UrlSplicingUtils.splicingVWDownUrl(bean.userPhoto)

            EHRImageLoader.loadImage(v.findViewById<ShapeableImageView>(R.id.home_tab_contacts_user_item_header_img), fileUrl,
                    R.mipmap.ic_default_head_pic_bg)

            v.setOnClickListener {
                val intent = Intent(this, ContactDetailActivity::class.java)
                // The bean travels as an intent extra, which only compiles if it is Serializable
                // or Parcelable.
                intent.putExtra(EXTRA.DATA, bean)
                intent.putExtra("isShowHistorical", isShowHistorical)
                startActivity(intent)
            }

            findViewById<LinearLayout>(R.id.contactTreeUserListLayout).addView(v)
        }

    }

    override fun onBackPressed() {
        val orgDeptTreeAndUsersBean: ContactDeptAndUserBean? = mTempOrgDeptTree
        // No node has loaded yet, so back simply finishes.
        if (orgDeptTreeAndUsersBean == null) {
            super.onBackPressed()
            return
        }
        if (isGetParent) {
            // 重新上二级组织架构树
            if (orgDeptTreeAndUsersBean.parentList.isNullOrEmpty()) {
                super.onBackPressed()
            } else {
                // The first entry of parentList becomes both the id to load and the stop marker.
                // On reload, the label walk in buildAllViews ends at that id, and the whole screen
                // refreshes with mode 2.
                mTopParentStruIdStr = orgDeptTreeAndUsersBean.parentList!![0].struId
                mStruId4OrgDeptTreeAndUsers = mTopParentStruIdStr

                mLoadingMode = 2

                showLoadingDialog()
                startHttpRequest()
            }
        } else {
            // In drill mode, back pops to parentBean locally. The activity finishes once the
            // start node is current again or no parentBean remains.
            if (orgDeptTreeAndUsersBean.struId != this.mTopNodeStruIdStr && orgDeptTreeAndUsersBean.parentBean != null) {
                // The parent's cached subList and userList are reused, so no request is made.
                mTempOrgDeptTree = orgDeptTreeAndUsersBean.parentBean

                (findViewById<HorizontalScrollView>(R.id.contactTreeDeptLabelSv))
                        .apply { visibility = View.VISIBLE }

                buildAllViews()
            } else {
                super.onBackPressed()
            }
        }
    }
}
