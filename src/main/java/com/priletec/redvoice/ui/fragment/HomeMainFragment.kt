/*
 * Hosts the home screen: a ViewPager of pages and a row of equal-width tab views built from the
 * personal menu list, plus a drawer holding HomeDrawerLayoutMenuFragment. initTabs turns each menu
 * into a tab and records, in parallel lists, the menu and the page index it opens, or -1 when it
 * only runs an action. Tab clicks go through onTabClick, and page changes come back through
 * onPageSelected into updateTabs, so the highlight follows the pager whether a tab or a swipe
 * moved it. Menus come from AppConfigClient and are fetched through PersonalMenuController only
 * when that list is empty. onBackPressed and onActivityResult pass back handling and results down
 * to the drawer and pages.
 */
package com.priletec.redvoice.ui.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.priletec.redvoice.R
import com.priletec.redvoice.module.version.VersionUpdateBean
import com.priletec.redvoice.ui.HomeActivity
import com.priletec.redvoice.ui.builder.HomeViewPagerAdapter
import com.priletec.redvoice.ui.login.UserMenuBean
import com.priletec.redvoice.ui.me.viewmodel.PersonalMenuController
import com.priletec.redvoice.ui.msg.fragment.MsgListFragment2
import com.priletec.redvoice.ui.org.OrgUserListActivity
import com.priletec.redvoice.utils.AppConfigClient
import com.priletec.rsbaselib.http.IHttpRespListener
import com.priletec.rsbaselib.ui.fragment.EHRBaseFragment
import com.priletec.rsbaselib.utils.EHRImageLoader
import com.priletec.rsbaselib.utils.EXTRA
import com.priletec.rsbaselib.view.dialog.IDialogClickListener
import com.dorlevik.http.error.RsHttpError

/**
 * 首页容器：底部每个个人菜单一个标签(msg、contacts、commonly、me 及带地址的菜单各对应一页，teamwork 打开选人发起协作)，
 * 侧边栏为 HomeDrawerLayoutMenuFragment
 */
class HomeMainFragment : EHRBaseFragment(), HomeDrawerLayoutMenuFragment.HomeDrawerLayoutMenuCallBack {

    private lateinit var mDrawerLayout: DrawerLayout
    private lateinit var mViewPager: ViewPager
    private lateinit var mTabLayout: LinearLayout

    /**
     * Indexed by tab position, in the same order as the child views of mTabLayout; mTabPageIndexes
     * always has the same size.
     */
    private val mTabMenus = ArrayList<UserMenuBean>()
    // 每个标签对应的页序号，-1 表示点击只执行动作、不切换页面
    private val mTabPageIndexes = ArrayList<Int>()
    /**
     * Indexed by page index and handed to HomeViewPagerAdapter; for menus msg, teamwork, me the
     * tab page indexes are 0, -1, 1 and this list holds only the message and me pages.
     */
    private val mFragments = ArrayList<Fragment>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.home_main_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mDrawerLayout = view.findViewById(R.id.home_main_drawer_layout)
        mViewPager = view.findViewById(R.id.home_main_view_pager)
        mTabLayout = view.findViewById(R.id.home_main_tab_layout)
        // The drawer fragment is added only on a fresh start; after a state restore the child
        // fragment manager recreates it itself.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.home_main_drawer_menu_fl, HomeDrawerLayoutMenuFragment()).commit()
        }
        // Registered before any adapter is set, so selections made by setCurrentItem or by a swipe
        // both recolor the tabs.
        mViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateTabs(position)
            }
        })

        val menus = AppConfigClient.getAppConfigClient().personalMenuList
        // A cached menu list builds tabs at once; otherwise the tab bar stays empty until the
        // request returns.
        if (menus.isNotEmpty()) {
            initTabs(menus)
        } else {
            requestPersonalMenus()
        }
    }

    /**
     * 个人菜单为空时取菜单，仍为空则订阅默认菜单
     */
    private fun requestPersonalMenus() {
        showLoadingDialog()
        // onSuccess ignores the response body and rebuilds from AppConfigClient's
        // personalMenuList, so if that list is still empty the bar stays empty.
        PersonalMenuController(requireContext(), object : IHttpRespListener {
            override fun onSuccess(result: String) {
                dissLoadingDialog()
                // isAdded prevents building views after the fragment has been detached while the
                // request ran.
                if (isAdded) initTabs(AppConfigClient.getAppConfigClient().personalMenuList)
            }

            override fun onError(error: RsHttpError) {
                dissLoadingDialog()
                if (!isAdded) return
                // Confirm calls requestPersonalMenus again with a new loading dialog, so retries
                // repeat until one succeeds or the user cancels; cancel leaves the bar empty.
                showNotifyDialog("获取首页菜单失败，点击确定重试.", true, object : IDialogClickListener {
                    override fun onConfirmBtnClickByDialog(dialog: Dialog?) {
                        requestPersonalMenus()
                    }

                    override fun onCancelBtnClickByDialog(dialog: Dialog?) {}
                })
            }
        }).startHttpRequest()
    }

    /**
     * Clears the tab views and all three lists first, so it can run again with a new menu list
     * without stale tabs; pages are recreated each time.
     */
    private fun initTabs(menus: List<UserMenuBean>) {
        mTabLayout.removeAllViews()
        mTabMenus.clear()
        mTabPageIndexes.clear()
        mFragments.clear()
        for (menu in menus) {
            // Known ids map to fixed pages; any other id becomes a web page when it has a url, and
            // an action-only tab (null) otherwise.
            val page: Fragment? = when (menu.id) {
                "msg" -> MsgListFragment2().apply { arguments = Bundle().apply { putString(EXTRA.DATA, menu.name) } }
                "contacts" -> HomeTabContactsFragment()
                "commonly" -> HomeTabCommonFragment()
                "me" -> HomeTabMeFragment()
                "teamwork" -> null
                else -> if (menu.url.isEmpty()) null else H5WebViewFragment().apply { arguments = Bundle().apply { putString(EXTRA.WEB_URL, menu.url) } }
            }
            // The index is taken before adding, so it equals the fragment's position in
            // mFragments; for example, the third page gets 2 even when earlier tabs had -1.
            mTabPageIndexes.add(if (page == null) -1 else mFragments.size)
            page?.let { mFragments.add(it) }

            // Captured on each pass, so every click listener reports its own tab.
            val tabIndex = mTabMenus.size
            mTabMenus.add(menu)
            val tabView = layoutInflater.inflate(R.layout.home_main_tab_item_layout, mTabLayout, false)
            tabView.findViewById<TextView>(R.id.home_main_tab_item_name_tv).text = menu.name
            tabView.setOnClickListener { onTabClick(tabIndex) }
            // Width 0 with weight 1 gives every tab an equal share of the bar.
            mTabLayout.addView(tabView, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        }
        // A limit of at least the page count keeps every page alive instead of destroying
        // off-screen ones; max(1, ...) keeps the value at 1 when there are no pages.
        mViewPager.offscreenPageLimit = Math.max(1, mFragments.size)
        mViewPager.adapter = HomeViewPagerAdapter(childFragmentManager, mFragments)
        // Highlights the tab whose page index is 0, since setting the adapter does not report the
        // first page through onPageSelected.
        updateTabs(0)
    }

    /**
     * A non-negative page index switches pages or reloads; -1 tabs either open the teamwork picker
     * or show the not-open dialog.
     */
    private fun onTabClick(tabIndex: Int) {
        val menu = mTabMenus[tabIndex]
        val pageIndex = mTabPageIndexes[tabIndex]
        if (pageIndex >= 0) {
            if (pageIndex == mViewPager.currentItem) {
                // 再次点击当前网页标签时刷新网页
                (mFragments[pageIndex] as? H5WebViewFragment)?.takeIf { it.isAdded }?.onWebViewReload()
            } else {
                // Switching without smooth scroll still fires onPageSelected, which updates the
                // highlight.
                mViewPager.setCurrentItem(pageIndex, false)
            }
        } else if ("teamwork" == menu.id) {
            // 选择人员：一人发起单聊，多人创建群组
            val intent = Intent(activity, OrgUserListActivity::class.java)
            intent.putExtra(EXTRA.CONNTENT, menu.name)
            intent.putExtra(EXTRA.BOOLEAN, true)
            startActivity(intent)
        } else {
            // Reached by any action-only tab other than teamwork, that is, an unknown id with an
            // empty url.
            showNotifyDialog("此功能尚未开放", true, null)
        }
    }

    /**
     * 选中页对应的标签用点击后图标与高亮文字
     */
    private fun updateTabs(pageIndex: Int) {
        // Relies on mTabPageIndexes and mTabMenus matching the child count, which initTabs keeps
        // true; page indexes are unique, so at most one tab is highlighted and -1 tabs never are.
        for (i in 0 until mTabLayout.childCount) {
            val isSelected = mTabPageIndexes[i] == pageIndex
            val menu = mTabMenus[i]
            val tabView = mTabLayout.getChildAt(i)
            // The selected tab loads menu.icon_click and the others load menu.icon, with
            // menu_id_default_icon as the fallback.
            EHRImageLoader.loadImage(tabView.findViewById<ImageView>(R.id.home_main_tab_item_icon_img),
                if (isSelected) menu.icon_click else menu.icon, R.mipmap.menu_id_default_icon)
            tabView.findViewById<TextView>(R.id.home_main_tab_item_name_tv).setTextColor(
                ContextCompat.getColor(requireContext(), if (isSelected) R.color.base_blue else R.color.default_gray_mid))
        }
    }

    /**
     * @return true 已处理返回键(关闭侧边栏或网页后退)
     */
    fun onBackPressed(): Boolean {
        // The drawer is checked first, so one back press only closes it even when a web page could
        // go back.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START)
            return true
        }
        // getOrNull yields null when there are no pages, where currentItem is still 0.
        val page = mFragments.getOrNull(mViewPager.currentItem)
        // Back is consumed only when the current page is an attached web page whose own
        // onBackPressed handles it; false leaves the caller to handle it.
        return page is H5WebViewFragment && page.isAdded && page.onBackPressed()
    }

    /**
     * HomeActivity 转来的结果交给各子页面(网页选图等以 Activity 发起的请求)
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every child, including the drawer fragment, receives every result, so each must check
        // its own request code, as MsgListFragment2 does with REQ_CODE_MSG_TYPE_LIST.
        for (fragment in childFragmentManager.fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * 侧边栏点击版本号：由 HomeActivity 的 onNewIntent 强制检查更新
     */
    override fun onVersionUpdate() {
        mDrawerLayout.closeDrawer(GravityCompat.START)
        // FLAG_ACTIVITY_SINGLE_TOP makes a HomeActivity already on top receive this intent instead
        // of a new instance being created.
        val intent = Intent(activity, HomeActivity::class.java)
        intent.putExtra(VersionUpdateBean.VER_UPDATE_KEY, true)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }
}
