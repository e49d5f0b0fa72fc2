/*
 * Shows the signed-in user's profile header, a fixed row that opens the menu manager, a logout
 * action and a list of configurable menu rows. onViewCreated binds the views, wires the fixed row
 * and logout, and fills the name and photo from the OAUser held by AppConfigClient.
 * onActivityCreated runs afterwards, so mOAUser is already set when it builds the menu list in the
 * background and asks ContactDetailViewModel for the user's details. A loading dialog covers that
 * request until the observed result arrives. Taps on menu rows go through onMenuItemClick, which
 * picks a native screen or a web view from the row's moduleCode.
 */
package com.priletec.redvoice.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.priletec.redvoice.R
import com.priletec.redvoice.ui.H5WebViewActivity
import com.priletec.redvoice.ui.contacts.bean.ContactDetailBean
import com.priletec.redvoice.ui.contacts.viewmodel.ContactDetailViewModel
import com.priletec.redvoice.ui.login.LoginActivity
import com.priletec.redvoice.ui.login.OAUser
import com.priletec.redvoice.ui.login.VwUserMenuBean
import com.priletec.redvoice.ui.login.utils.LoginUtils
import com.priletec.redvoice.ui.me.MeAboutVersionActivity
import com.priletec.redvoice.ui.me.MeMenuManagerActivity
import com.priletec.redvoice.ui.me.MePasswordEditActivity
import com.priletec.redvoice.utils.AppConfigClient
import com.priletec.rsbaselib.ui.fragment.EHRBaseFragment
import com.priletec.rsbaselib.utils.ActivityHelper
import com.priletec.rsbaselib.utils.EHRImageLoader
import com.priletec.rsbaselib.utils.EXTRA
import com.priletec.rsbaselib.utils.UrlSplicingUtils
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.module.asynctask.AsyncTaskCallableImp
import com.dorlevik.rssdk.module.asynctask.AsyncTaskUtils
import com.dorlevik.rssdk.utils.RsImageLoader

class HomeTabMeFragment : EHRBaseFragment() {

    /**
     * 获取个人详细信息默认项获取时使用
     */
    private fun getStaffStruId4ContactDetail(): String? {
        // Returns null, so requestDatas always receives no staff structure id.
        return null
    }

    /**
     * Returns null, so requestDatas always receives no change id.
     */
    private fun getChangeId4ContactDetail(): String? {
        return null
    }


    /**
     * Fixed row that opens MeMenuManagerActivity; it is forced visible in onViewCreated.
     */
    private var mHomeMenuEditLayout: RelativeLayout? = null

    /**
     * Set in onViewCreated; its ids are read later by the detail request and by the web-view
     * parameters in onMenuItemClick.
     */
    private var mOAUser: OAUser? = null

    private var mUserPhoto: ImageView? = null
    private var mNameTv: TextView? = null
    private var mPostNameTv: TextView? = null
    private var mDeptNameTv: TextView? = null

    /**
     * Holds the rows built by loadMenuConfig; each load empties it first.
     */
    private var mContentLayout: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the framework does not attach it here; the fragment
        // attaches the returned view.
        val root = inflater.inflate(R.layout.home_tab_fragment_me, null)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mUserPhoto = view.findViewById(R.id.home_tab_fragment_person_head_img)
        mNameTv = view.findViewById(R.id.home_tab_fragment_person_name_tv)
        mPostNameTv = view.findViewById(R.id.home_tab_fragment_person_postname_tv)
        mDeptNameTv = view.findViewById(R.id.home_tab_fragment_dept_name_tv)
        mContentLayout = view.findViewById(R.id.home_tab_fragment_me_content_layout)
        mHomeMenuEditLayout = view.findViewById(R.id.home_tab_fragment_person_home_menu_edit_layout)
        mHomeMenuEditLayout!!.visibility = View.VISIBLE
        mHomeMenuEditLayout!!.setOnClickListener {
            RsLog.d("自定义底部导航栏")
            startActivity(Intent(activity, MeMenuManagerActivity::class.java))
        }
        // This row reuses the name and icon ids of home_tab_menu_item_layout, so it is filled the
        // same way as the dynamic rows.
        val layout = mHomeMenuEditLayout
        val titleTv = layout!!.findViewById<TextView>(R.id.home_tab_menu_item_name_tv)
        titleTv.text = "自定义底部导航栏"
        val iconIv = layout.findViewById<ImageView>(R.id.home_tab_menu_item_icon_img)
        RsImageLoader.loadImage(iconIv, R.mipmap.menu_id_menu_manager)
        val logoutTv = view.findViewById<TextView>(R.id.home_tab_fragment_person_logout_tv)
        logoutTv.setOnClickListener {
            // Clears login state, starts the login screen, then closes every activity
            // ActivityHelper tracks, in that order.
            LoginUtils.handleLogout()
            startActivity(
                    Intent(activity!!, LoginActivity::class.java))
            ActivityHelper.getActivityHelper().closeAllActivity()
        }
        // Read here rather than in onActivityCreated, because the detail request there needs
        // userId.
        mOAUser = AppConfigClient.getAppConfigClient().getOAUser()
        mNameTv?.text = mOAUser!!.userName
        if (mUserPhoto != null) {
            // The stored imageUrl is turned into a download URL; the default head picture is
            // passed along with it.
            val url = UrlSplicingUtils.splicingVWDownUrl(mOAUser!!.imageUrl)
            EHRImageLoader.loadImage(mUserPhoto!!, url, R.mipmap.ic_default_head_pic_bg)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Starts the menu load on its own, without waiting for the contact detail request.
        loadMenuConfig()
        val viewModel = ViewModelProvider(this).get(ContactDetailViewModel::class.java)
        // The observer is bound to the fragment's view lifecycle.
        viewModel.mDatas.observe(viewLifecycleOwner, Observer {
            onFinish4ContactDetailnfo(it)
        })
        // Shown before the request and closed in onFinish4ContactDetailnfo.
        showLoadingDialog()
        viewModel.requestDatas(getOtherUserId4ContactDetail(), getStaffStruId4ContactDetail(), getChangeId4ContactDetail())
    }

    /**
     * 个人详细信息回调
     */
    private fun onFinish4ContactDetailnfo(result: ContactDetailBean?) {
        // Closed before the null check, so a null result still removes the loading dialog.
        dissLoadingDialog()

        if (result == null)
            return

        val bean = result
        val deptName = bean.deptName
        // For belongUnitOrgName "Unit A" and deptName "Sales", this shows two lines: "Unit A" and
        // then "Sales".
        mDeptNameTv?.text = String.format("%s\n%s", bean.belongUnitOrgName, deptName)
        mPostNameTv?.text = bean.postName
    }

    /**
     * 获取个人详细信息默认项获取时使用
     */
    private fun getOtherUserId4ContactDetail(): String? {
        // Null when mOAUser has not been set.
        return mOAUser?.userId
    }

    /**
     * Does nothing once the fragment has no activity. person_pwd and person_about open native
     * screens. my_info and every other code open H5WebViewActivity with the row's URL and name.
     */
    internal fun onMenuItemClick(menuBean: VwUserMenuBean) {
        if (activity == null) return
        val intent = Intent()
        when (menuBean.moduleCode) {
            "person_pwd" -> {
                intent.setClass(requireActivity(), MePasswordEditActivity::class.java)
            }
            "person_about" -> {
                intent.setClass(requireActivity(), MeAboutVersionActivity::class.java)
            }
            "my_info" -> {
                intent.setClass(requireActivity(), H5WebViewActivity::class.java)
                intent.putExtra(EXTRA.WEB_URL, menuBean.menuUrl)
                // Only my_info sets this flag to true.
                intent.putExtra("extra_boolean", true)
                intent.putExtra("extra_content", menuBean.menuName)
                // With userId "u1" and staffId "s9" this gives "pt_userId=u1&staffId=s9".
                val urlParam = "pt_userId=" + mOAUser!!.userId + "&staffId=" + mOAUser!!.staffId
                intent.putExtra(EXTRA.WEB_PARAMS, urlParam)
            }
            else -> {
                // Rows with an unknown code and no URL ignore the tap.
                if (TextUtils.isEmpty(menuBean.menuUrl)) return
                intent.setClass(requireActivity(), H5WebViewActivity::class.java)
                intent.putExtra(EXTRA.WEB_URL, menuBean.menuUrl)
                intent.putExtra("extra_content", menuBean.menuName)
                // With userId "u1", staffId "s9" and struId "t3" this gives
                // "userId=u1&staffId=s9&struId=t3&rootId=tech".
                val urlParam = "userId=" + mOAUser!!.userId + "&staffId=" + mOAUser!!.staffId + "&struId=" + mOAUser!!.belongUnitStruId + "&rootId=tech"
                intent.putExtra(EXTRA.WEB_PARAMS, urlParam)
            }
        }
        // A failed launch is logged as a warning instead of being thrown.
        try {
            startActivity(intent)
        } catch (e: Exception) {
            RsLog.w("菜单跳转异常.", e)
        }

    }

    /**
     * 加载用户配置信息
     */
    private fun loadMenuConfig() {
        // Reads the menu list from AppConfigClient off the main thread, then builds the rows in
        // onPostExecute.
        AsyncTaskUtils.async(object : AsyncTaskCallableImp<ArrayList<VwUserMenuBean>>() {

            override fun doInBackground(vararg p0: Any?): ArrayList<VwUserMenuBean>? {
                return AppConfigClient.getAppConfigClient().vwMenuModuleTreeByKey
            }

            override fun onPostExecute(list: java.util.ArrayList<VwUserMenuBean>?) {
                // Cleared before the null check, so a null list leaves the section empty.
                mContentLayout?.removeAllViews()
                // Stops when the fragment is no longer added, before it touches resources or
                // activity.
                if (list == null || !isAdded) return
                val lp4MoreMenu = resources.getDimensionPixelSize(R.dimen.rs_media)
                for (bean in list) {
                    val itemView: View?
                    if ("-" == bean.menuName) {
                        itemView = View(activity)
                        itemView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lp4MoreMenu)
                    } else {
                        itemView = LayoutInflater.from(activity).inflate(R.layout.home_tab_menu_item_layout, null)
                        val titleTv = itemView!!.findViewById<TextView>(R.id.home_tab_menu_item_name_tv)
                        titleTv.text = bean.menuName
                        val iconIv = itemView.findViewById<ImageView>(R.id.home_tab_menu_item_icon_img)
                        // If a remote icon is given, menuIconId goes in the same position as the
                        // default head picture above. Otherwise, only the local resource is shown.
                        if (!TextUtils.isEmpty(bean.menuIcon)) {
                            EHRImageLoader.loadImage(iconIv, bean.menuIcon, bean.menuIconId)
                        } else {
                            RsImageLoader.loadImage(iconIv, bean.menuIconId)
                        }
                        // The bean is kept on the view as its tag as well as being captured by the
                        // click listener.
                        itemView.tag = bean
                        itemView.setOnClickListener {
                            onMenuItemClick(bean)
                        }
                    }
                    mContentLayout?.addView(itemView)
                }
            }

        })
    }
}
