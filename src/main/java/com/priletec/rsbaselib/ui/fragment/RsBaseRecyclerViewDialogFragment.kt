/*
 * Base for bottom dialogs that show a paged, pull-to-refresh list. onCreateView inflates the root
 * layout, then onViewCreated wires the PullToRefreshRecyclerView with its mode, decoration, layout
 * manager and an adapter whose item builder calls back into this fragment for layouts and binding.
 * Pulling from the start resets the page to 1 and calls onRefreshListView, while pulling from the
 * end increments the page and calls onLoadingMoreDatas. Subclasses pass loaded data to
 * notifyDataSetChanged4Adapter, which replaces or appends depending on the current page and ends
 * the refresh animation.
 */
package com.priletec.rsbaselib.ui.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.priletec.rsbaselib.R
import com.priletec.rsbaselib.ui.base.recyclerView.EHRBaseRVItemBuilder
import com.priletec.rsbaselib.ui.base.recyclerView.EHRBaseRVItemDivider
import com.priletec.rsbaselib.ui.base.recyclerView.EHRRVBaseVieHolder
import com.priletec.rsbaselib.ui.base.recyclerView.IBaseRecyclerViewCallback
import com.priletec.rsbaselib.ui.base.recyclerView.IBaseRecyclerViewItemDecorationCallback
import com.priletec.rsbaselib.ui.base.recyclerView.LinearLayoutTopManager
import com.dorlevik.rssdk.app.adapter.RecyclerViewBaseAdapter
import com.dorlevik.rssdk.app.adapter.RecyclerViewCommonAdapter
import com.dorlevik.rssdk.utils.ViewUtils
import com.dorlevik.rssdk.view.pulltorefresh.PullToRefreshBase
import com.dorlevik.rssdk.view.pulltorefresh.PullToRefreshRecyclerView

/**
 * @description 通用DialogFragment基类，封装RecyclerView列表及Adapter的使用
 */
abstract class RsBaseRecyclerViewDialogFragment<T> : RsCommonDialogFragment(),
        IBaseRecyclerViewCallback<T, EHRRVBaseVieHolder>, IBaseRecyclerViewItemDecorationCallback,
        RecyclerViewBaseAdapter.OnRVItemClickListener,
        RecyclerViewBaseAdapter.OnRVItemLongClickListener {
    /**
     * Set in onCreateView; initRecyclerView reads it, so it must already be inflated when
     * onViewCreated runs.
     */
    private lateinit var mRootView: View
    private lateinit var mRecyclerView: PullToRefreshRecyclerView
    private lateinit var mAdapter: RecyclerViewCommonAdapter<T, EHRRVBaseVieHolder>
    private lateinit var mInflater: LayoutInflater
    private lateinit var mLayoutManager: RecyclerView.LayoutManager

    /**
     * One-based page index: at 1 incoming data replaces the list, and at higher values it is
     * appended.
     */
    private var mRVListPageNum = 1
    /**
     * Exposed through rvListPageSize for subclasses' requests; nothing here changes it.
     */
    private var mRVListPageSize = 20

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mInflater = inflater
        mRootView = mInflater.inflate(onCreateRootView(), container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: the view is found first, then configured, and the adapter is created
        // before the click listeners are attached to it.
        mRecyclerView = initRecyclerView()
        mRecyclerView.mode = initRVRefreshMode()
        mRecyclerView.addItemDecoration(initRVItemDecoration())
        mLayoutManager = initRVLayoutManager()
        mRecyclerView.setLayoutManager(mLayoutManager)
        mAdapter = initRVAdapter()
        mRecyclerView.adapter = mAdapter
        mAdapter.setRVItemClickListener(this)
        mAdapter.setRVItemLongClick(this)
        // 上下刷新回调
        mRecyclerView.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener<RecyclerView> {
            override fun onRefresh(base: PullToRefreshBase<RecyclerView>) {
                if (base.currentMode == PullToRefreshBase.Mode.PULL_FROM_START) { // 下拉刷新
                    cleanRVListPageNum()
                    onRefreshListView()
                } else { // 加载更多
                    // The page advances before loading; notifyDataSetChanged4Adapter steps it back
                    // if that page comes back empty.
                    mRVListPageNum++
                    onLoadingMoreDatas()
                }
            }
        })
    }

    /**
     * 页面根布局视图，可重写
     */
    @LayoutRes
    open fun onCreateRootView(): Int {
        return R.layout.rs_base_recyclerview_dialog_fragment
    }

    /**
     * 控件初始化
     */
    open fun initRecyclerView(): PullToRefreshRecyclerView {
        return ViewUtils.findView(mRootView, R.id.rs_base_recyclerview_dialog_fragment_recyclerview) as PullToRefreshRecyclerView
    }

    /**
     * 创建定制化RecyclerView通用Adapter
     */
    private fun initRVAdapter(): RecyclerViewCommonAdapter<T, EHRRVBaseVieHolder> {
        // Passing this fragment makes the builder delegate layout ids, binding, view types and
        // extra counts to the IBaseRecyclerViewCallback methods here.
        return RecyclerViewCommonAdapter(EHRBaseRVItemBuilder(this))
    }

    /**
     * 获取RecyclerView刷新模式
     */
    open fun initRVRefreshMode(): PullToRefreshBase.Mode {
        return PullToRefreshBase.Mode.BOTH
    }

    /**
     * 设置Item之间的间距
     */
    private fun initRVItemDecoration(): RecyclerView.ItemDecoration {
        return EHRBaseRVItemDivider(this)
    }

    /**
     * 获取 LayoutManager
     */
    open fun initRVLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutTopManager(activity)
    }

    /**
     * 下拉刷新
     * 可以通过 [mRecyclerView] 获取模式
     */
    open fun onRefreshListView() {
        // The default loads nothing and just ends the refresh indicator 200 ms later on the UI
        // thread.
        postDelay(Runnable { mRecyclerView.onRefreshComplete() }, 200)
    }

    /**
     * 加载更多
     * 可以通过 [mRecyclerView] 获取模式
     */
    open fun onLoadingMoreDatas() {
        postDelay(Runnable { mRecyclerView.onRefreshComplete() }, 200)
    }

    val rootView: View
        get() = mRootView

    val rvAdapter: RecyclerViewCommonAdapter<T, EHRRVBaseVieHolder>
        get() = mAdapter

    val rvListPageNum: Int
        get() = mRVListPageNum

    val rvListPageSize: Int
        get() = mRVListPageSize

    open fun cleanRVListPageNum() {
        mRVListPageNum = 1
    }

    /**
     * 刷新列表数据
     */
    fun notifyDataSetChanged4Adapter(datas: List<T>?) {
        // Example: on page 1 a list of 5 replaces the items, and on page 3 it is appended. An
        // empty result on page 3 reverts to page 2 and shows a no-more-data toast, while an empty
        // result on page 1 clears the list.
        if (!datas.isNullOrEmpty()) {
            if (1 == mRVListPageNum) {
                mAdapter.updateDatas(datas)
            } else {
                mAdapter.addDatas(datas)
            }
            mAdapter.notifyDataSetChanged()
        } else {
            if (1 == mRVListPageNum) {
                mAdapter.cleanDatas()
                mAdapter.notifyDataSetChanged()
            } else {
                mRVListPageNum--
                showToast(R.string.rs_base_no_more_data)
            }
        }
        // Runs on every path, so the pull indicator always stops.
        mRecyclerView.onRefreshComplete()
    }

    override fun getRVItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Adds a 2-pixel bottom gap below every item except the last adapter position; with 4
        // items, positions 0 to 2 get the gap and position 3 does not.
        if (parent.getChildAdapterPosition(view) != parent.adapter!!.itemCount - 1) {
            outRect.set(0, 0, 0, 2)
        }
    }

    override fun onRVItemClick(view: View, position: Int) {
    }

    override fun onRVItemLongClick(view: View, position: Int): Boolean {
        return true
    }

    /**
     * The defaults are a single view type 0 and no extra items; override both for multi-type
     * lists.
     */
    override fun getRVItemViewType(position: Int): Int {
        return 0
    }

    override fun getRVOtherViewItemCount(): Int {
        return 0
    }
}
