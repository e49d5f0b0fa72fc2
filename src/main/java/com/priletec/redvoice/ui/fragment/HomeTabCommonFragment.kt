/*
 * Shows the home tab's "common services" grid: menu entries whose pid is "commonly", laid out
 * three per row under a text header. Pull-to-refresh is disabled. The list is filled once from
 * onActivityCreated, through the same onRefreshListView hook the base class uses. Taps open a
 * native screen for four built-in ids, a web page for entries with a URL, or a notice otherwise.
 */
package com.priletec.redvoice.ui.fragment

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.priletec.redvoice.R
import com.priletec.redvoice.ui.H5WebViewActivity
import com.priletec.redvoice.ui.ScanCodeActivity
import com.priletec.redvoice.ui.SoundRecordListActivity
import com.priletec.redvoice.ui.attend.AttendDakaMainActivity
import com.priletec.redvoice.ui.crm.CrmSignInActivity
import com.priletec.redvoice.ui.login.UserMenuBean
import com.priletec.redvoice.utils.AppConfigClient
import com.priletec.rsbaselib.ui.base.recyclerView.EHRRVBaseVieHolder
import com.priletec.rsbaselib.ui.fragment.EHRBaseRecyclerViewFragment
import com.priletec.rsbaselib.utils.EHRImageLoader
import com.priletec.rsbaselib.utils.EXTRA
import com.dorlevik.log.RsLog
import com.dorlevik.rssdk.view.pulltorefresh.PullToRefreshBase

class HomeTabCommonFragment : EHRBaseRecyclerViewFragment<UserMenuBean>() {

    /**
     * Zero until onActivityCreated loads the dimension, which happens before the first refresh
     * fills the grid.
     */
    private var mItemOffsets = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val padding = resources.getDimensionPixelOffset(R.dimen.rs_media_half)
        recyclerView.setPadding(padding, 0, padding, 0)

        val headerTv = TextView(context)
        headerTv.setText("常用服务")
        headerTv.setTextColor(resources.getColor(R.color.default_gray_mid_33))
        headerTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        // The bottom padding divides before multiplying. A padding of 16 gives 16 / 3 = 5, then 5
        // * 2 = 10, not 10.67.
        headerTv.setPadding(0, padding, 0, padding / 3 * 2)

        rvAdapter.addHeaderView(headerTv)
    }

    override fun onActivityCreated(saveInstanceState: Bundle?) {
        super.onActivityCreated(saveInstanceState)

        mItemOffsets = resources.getDimensionPixelOffset(R.dimen.rs_small)
        // Called by hand because refresh gestures are turned off, so the base class never triggers
        // it.
        onRefreshListView()
    }

    override fun onRefreshListView() {
        val listMenuAll = AppConfigClient.getAppConfigClient().getAllMenuList()
        var listCommon = ArrayList<UserMenuBean>()
        // Keeps the order of the full menu list. If no entry matches, the grid is empty and only
        // the header shows.
        for (itemMenu in listMenuAll) {
            if ("commonly" == itemMenu.pid) {
                listCommon.add(itemMenu)
            }
        }

        notifyDataSetChanged4Adapter(listCommon)
    }

    override fun getRVItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Every item gets the offset on all four sides. Neighbouring items are therefore 2 ×
        // mItemOffsets apart, while outer edges get one offset plus the recycler's padding.
        outRect.set(mItemOffsets, mItemOffsets, mItemOffsets, mItemOffsets)
    }

    override fun initRVRefreshMode(): PullToRefreshBase.Mode {
        return PullToRefreshBase.Mode.DISABLED
    }

    override fun initRVLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(activity, 3)
    }

    override fun onRVItemClick(view: View, clickPosition: Int) {
        val itemMenu = rvAdapter.getItem(clickPosition)
        RsLog.d("itemMenu = $itemMenu")
        // Built-in ids are checked first, so "voice", "daka", "signin" and "scan" open native screens
        // even when a URL is set. Other items open their URL in H5WebViewActivity, and items with an
        // empty URL only show a notice.
        if ("voice" == itemMenu.id) {
            startActivity(Intent(activity, SoundRecordListActivity::class.java))
        } else if ("daka" == itemMenu.id) {
            startActivity(Intent(activity, AttendDakaMainActivity::class.java))
        } else if ("signin" == itemMenu.id) {
            // CRM签到
            startActivity(Intent(activity, CrmSignInActivity::class.java))
        } else if ("scan" == itemMenu.id) {
            startActivity(Intent(activity, ScanCodeActivity::class.java))
        } else if (itemMenu.url.length > 0) {
            val intent = Intent(activity, H5WebViewActivity::class.java)
            intent.putExtra(EXTRA.WEB_URL, itemMenu.url)
            intent.putExtra("extra_boolean", true)
            // The item's name is passed under "extra_content" together with the URL.
            intent.putExtra("extra_content", itemMenu.name)
            startActivity(intent)
        } else {
            showNotifyDialog("此功能尚未开放", true, null)
        }
    }

    override fun onRVBindItemViewHolder(itemHolder: EHRRVBaseVieHolder, viewPosition: Int, realPosition: Int, itemMenu: UserMenuBean) {
        val viewIconImg = itemHolder.itemView.findViewById<ImageView>(R.id.home_tab_common_item_icon_img)
        val viewTitleTv = itemHolder.itemView.findViewById<TextView>(R.id.home_tab_common_item_title_tv)
        viewTitleTv.text = itemMenu.name

        // common 使用icon_click
        EHRImageLoader.loadImage(viewIconImg, itemMenu.icon_click, R.mipmap.menu_id_default_icon)
    }


    override fun getRVCreateItemLayoutId(viewType: Int): Int {
        // Every view type uses the same item layout.
        return R.layout.home_tab_common_item_layout
    }

}
