/*
 * Generic list fragment that inflates a root layout and wires a pull-to-refresh RecyclerView from
 * overridable init hooks. It keeps a page counter for paged loading. A pull from the start resets
 * to page 1 and calls onRefreshListView, and a pull from the end increments the page and calls
 * onLoadingMoreDatas. Subclasses load getRVListPageSize() items for getRVListPageNum() and pass
 * the list to notifyDataSetChanged4Adapter. That method replaces the data on page 1, appends on
 * later pages, and steps the page back when a later page is empty. The hooks run in onViewCreated
 * after mRootView is set in onCreateView.
 */
package com.priletec.rsbaselib.ui.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.priletec.rsbaselib.R;
import com.priletec.rsbaselib.ui.base.recyclerView.EHRBaseRVItemBuilder;
import com.priletec.rsbaselib.ui.base.recyclerView.EHRBaseRVItemDivider;
import com.priletec.rsbaselib.ui.base.recyclerView.EHRRVBaseVieHolder;
import com.priletec.rsbaselib.ui.base.recyclerView.IBaseRecyclerViewCallback;
import com.priletec.rsbaselib.ui.base.recyclerView.IBaseRecyclerViewItemDecorationCallback;
import com.priletec.rsbaselib.ui.base.recyclerView.LinearLayoutTopManager;
import com.dorlevik.log.RsLog;
import com.dorlevik.rssdk.app.adapter.RecyclerViewBaseAdapter;
import com.dorlevik.rssdk.app.adapter.RecyclerViewCommonAdapter;
import com.dorlevik.rssdk.utils.ViewUtils;
import com.dorlevik.rssdk.view.pulltorefresh.PullToRefreshBase;
import com.dorlevik.rssdk.view.pulltorefresh.PullToRefreshRecyclerView;

import java.util.List;

/**
 * <p>Title: EHRBaseRecyclerViewFragment</p>
 * <p>Description: RecyclerView Fragment基类</p>
 */
public abstract class EHRBaseRecyclerViewFragment<T> extends EHRBaseFragment implements RecyclerViewBaseAdapter.OnRVItemClickListener, RecyclerViewBaseAdapter.OnRVItemLongClickListener, View.OnClickListener, IBaseRecyclerViewCallback<T, EHRRVBaseVieHolder>, IBaseRecyclerViewItemDecorationCallback {
    /**
     * 系统对象
     */
    protected LayoutInflater mInflater = null;
    protected View mRootView = null;

    /**
     * recyclerIview
     */
    private PullToRefreshRecyclerView mRecyclerView = null;
    private RecyclerView.LayoutManager mLayoutManager = null;
    private RecyclerViewCommonAdapter<T, EHRRVBaseVieHolder> mAdapter = null;
    /**
     * 为空默认提示
     */
    protected View mEmptyView = null;
    /**
     * 分页实体
     */
    private int mRVListPageNum = 1;// 加载第几页
    /**
     * Fixed at 20 and exposed through getRVListPageSize so subclasses use the same size in their
     * requests.
     */
    private final int mRVListPageSize = 20;// 每页多少条

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // The parent's onCreateView is not called. The view is not attached here because the
        // fragment manager adds the returned view to the container.
        mRootView = inflater.inflate(onCreateRootView(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mSearchLayout is still null here, so this does nothing by default. Subclasses call
        // showSearchView(true) to look up and show the search layout.
        showSearchView(false);
        mEmptyView = initEmptyView();
        // RecyclerView
        mRecyclerView = initRecyclerView();
        mRecyclerView.setMode(initRVRefreshMode());
        mRecyclerView.addItemDecoration(initRVItemDecoration());
        mLayoutManager = initRVLayoutManager();
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = initRVAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setRVItemClickListener(this);
        mAdapter.setRVItemLongClick(this);
        mRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // The page number is changed before the load hook runs, so the hook reads the page
                // to fetch from getRVListPageNum(). For example, after page 1 is shown, pulling up
                // sets 2 and then calls onLoadingMoreDatas.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    cleanRVListPageNum();
                    if (mEmptyView != null) {
                        // Hidden during a reload. notifyDataSetChanged4Adapter shows it again if
                        // page 1 comes back empty.
                        mEmptyView.setVisibility(View.GONE);
                    }
                    onRefreshListView();
                } else {
                    mRVListPageNum++;
                    onLoadingMoreDatas();
                }
            }
        });
    }

    /**
     * Override methods
     */
    /**
     * 初始化根视图
     *
     * @return 布局ID
     */
    protected int onCreateRootView() {
        // The default initRecyclerView, initEmptyView and initSearchView look for
        // base_recyclerview, base_empty_layout and search_root_layout in this layout.
        return R.layout.rs_base_recyclerview_activity;
    }

    /**
     * @return RecycleView
     */
    protected PullToRefreshRecyclerView initRecyclerView() {
        return (PullToRefreshRecyclerView) ViewUtils.findView(mRootView, R.id.base_recyclerview);
    }

    /**
     * @return RecycleViewAdapter
     */
    protected RecyclerViewCommonAdapter<T, EHRRVBaseVieHolder> initRVAdapter() {
        // Passes this fragment to the item builder as its IBaseRecyclerViewCallback.
        return new RecyclerViewCommonAdapter<>(new EHRBaseRVItemBuilder<>(this));
    }

    /**
     * @return RecycleViewPullToRefreshMode.
     */
    protected PullToRefreshBase.Mode initRVRefreshMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    /**
     * @return RecyclerViewItemDivider
     */
    protected RecyclerView.ItemDecoration initRVItemDecoration() {
        // The divider gets this fragment as its decoration callback, which supplies
        // getRVItemOffsets.
        return new EHRBaseRVItemDivider(this);
    }

    /**
     * @return RecyclerViewLayoutManager
     */
    protected RecyclerView.LayoutManager initRVLayoutManager() {
        // Smooth scrolls put the target item at the top of the list.
        return new LinearLayoutTopManager(getActivity());
    }

    @Override
    public void getRVItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        // Gives each item a 2-pixel bottom offset and no offset on the other sides.
        rect.set(0, 0, 0, 2);
    }

    /**
     * ItemView
     */
    @Override
    public int getRVOtherViewItemCount() {
        return 0;
    }

    /**
     * @return ItemViewType 0、普通列表；1、……
     */
    @Override
    public int getRVItemViewType(int postion) {
        // Reports a single view type, 0, for every position.
        return 0;
    }

    /**
     * Adapter Data & View
     */
    /**
     * 获取Adapter
     *
     * @return RecyclerViewBaseAdapter
     */
    public RecyclerViewCommonAdapter<T, EHRRVBaseVieHolder> getRVAdapter() {
        return mAdapter;
    }

    public PullToRefreshRecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Adapter ViewHolder Item data
     */
    protected void notifyItemRemoved4Adapter(int position) {
        // After the removal, items from position to the end are rebound so their positions stay
        // current. Example: with 10 items, removing position 3 leaves 9, and positions 3 to 8 are
        // rebound (count 9 - 3 = 6).
        mAdapter.removeData(position);
        mAdapter.notifyItemRemoved(position);
        mAdapter.notifyItemRangeChanged(position, mAdapter.getItemCount() - position);
    }

    protected void notifyItemChanged4Adapter(int position) {
        mAdapter.notifyItemChanged(position);
    }

    /**
     * 刷新适配器
     *
     * @param arrList 集合对象
     */
    protected void notifyDataSetChanged4Adapter(List<T> arrList) {
        dissLoadingDialog();
        // A null or empty list on page 1 clears the adapter and shows the empty view. On a later
        // page, the page number steps back so the next pull up asks for the same page again.
        // Example: page 2 returns nothing, the counter goes back to 1, and a toast says there is
        // no more data.
        if (arrList == null || arrList.size() == 0) {// 无数据
            if (1 == mRVListPageNum) {// 第一页没数据
                mAdapter.cleanDatas();
                mAdapter.notifyDataSetChanged();
                if (mEmptyView != null) {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            } else {// 加载更多没数据
                mRVListPageNum -= 1;
                showToast(R.string.rs_base_no_more_data);
            }
        } else {// 有数据
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
            }
            // Page 1 replaces the adapter's data, as after a pull to refresh, and later pages
            // append to it.
            if (1 == mRVListPageNum) {
                mAdapter.updateDatas(arrList);
            } else {
                mAdapter.addDatas(arrList);
            }
            mAdapter.notifyDataSetChanged();
        }
        // Runs in every branch, so the pull-to-refresh indicator always ends once data is
        // delivered.
        mRecyclerView.onRefreshComplete();
    }

    /**
     * Empty
     *
     * @return 为空时的提示视图
     */
    protected View initEmptyView() {
        // May be null if the layout lacks the view, which is why every use of mEmptyView is
        // null-checked.
        return ViewUtils.findView(mRootView, R.id.base_empty_layout);
    }

    /**
     * ================================================================================
     * 搜索
     * ================================================================================
     */
    private LinearLayout mSearchLayout = null;
    private EditText mSearchInputEdit = null;
    private ImageButton mSearchDelImgBtn = null;
    private Button mSearchBtn = null;

    protected void showSearchView(boolean show) {
        // If show is true and the layout has no search layout, mSearchLayout stays null and the
        // resulting exception is only logged.
        try {
            if (show) {
                initSearchView();
                mSearchLayout.setVisibility(View.VISIBLE);
            } else {
                if (mSearchLayout != null) {
                    mSearchLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            RsLog.w("是否忘记在布局中加入名为layout_default_search_layout.xml的搜索视图?");
        }
    }

    protected void initSearchView() {
        // Returns null when the layout lacks search_root_layout. showSearchView then throws and
        // logs a warning.
        mSearchLayout = ViewUtils.findView(mRootView, R.id.search_root_layout);
    }

    @Override
    public void onClick(View v) {
    }

    protected void onSearchClick(String word) {
        // override me!!!
    }

    /**
     * 刷新监听
     */
    protected void onRefreshListView() {
        // override me!!!
        // 模拟网络加载
        postDelay(new Runnable() {
            @Override
            public void run() {
                // The default only ends the refresh indicator after 200 ms. An override must end
                // it itself, for example through notifyDataSetChanged4Adapter.
                mRecyclerView.onRefreshComplete();
            }
        }, 200);
    }

    /**
     * 加载更多监听
     */
    protected void onLoadingMoreDatas() {
        // override me!!!
        // 模拟网络加载
        postDelay(new Runnable() {
            @Override
            public void run() {
                // The default leaves the page number at the value it was incremented to before
                // this call.
                mRecyclerView.onRefreshComplete();
            }
        }, 200);
    }

    /**
     * 点击监听
     */
    @Override
    public void onRVItemClick(View v, int postion) {
        //override me!!!
    }

    /**
     * 长按监听
     */
    @Override
    public boolean onRVItemLongClick(View v, int postion) {
        //override me!!!
        return true;
    }

    /**
     * 分页页码
     */
    // 获取当前页数
    public int getRVListPageNum() {
        return mRVListPageNum;
    }

    // 清理页数
    public void cleanRVListPageNum() {
        // Page 1 is the value notifyDataSetChanged4Adapter treats as a full replace rather than an
        // append.
        mRVListPageNum = 1;
    }

    // 每页条数
    public int getRVListPageSize() {
        return mRVListPageSize;
    }
}
