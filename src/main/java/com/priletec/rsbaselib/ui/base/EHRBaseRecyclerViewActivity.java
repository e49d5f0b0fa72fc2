/*
 * Builds a pull-to-refresh list screen in onCreate from a chain of overridable hooks: root layout,
 * empty view, list view, refresh mode, divider, layout manager and adapter. It then routes item
 * clicks and refresh events back to itself. One page counter drives paging: a pull from the start
 * resets it to 1 and calls onRefreshListView, and any other pull increments it and calls
 * onLoadingMoreDatas. Subclasses load data in those hooks and pass each page to
 * notifyDataSetChanged4Adapter, which replaces or appends data by the counter, toggles the empty
 * view and ends the refresh animation.
 */
package com.priletec.rsbaselib.ui.base;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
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

public abstract class EHRBaseRecyclerViewActivity<T> extends EHRTitleBarBaseActivity implements RecyclerViewBaseAdapter.OnRVItemClickListener,
        RecyclerViewBaseAdapter.OnRVItemLongClickListener, View.OnClickListener, IBaseRecyclerViewCallback<T,EHRRVBaseVieHolder>, IBaseRecyclerViewItemDecorationCallback {

    private PullToRefreshRecyclerView mRecyclerView = null;
    private RecyclerView.LayoutManager mLayoutManager = null;        // 列表布局器管理类。
    private RecyclerViewCommonAdapter<T,  EHRRVBaseVieHolder> mAdapter = null;

    protected View mEmptyView = null;
    private LinearLayout mSearchLayout;
    private EditText mSearchInputEdit = null;
    private ImageButton mSearchDelImgBtn = null;
    private Button mSearchBtn = null;

    /**
     * Current 1-based page, shared by the refresh listener and notifyDataSetChanged4Adapter; 1
     * means the next result replaces the list, anything higher means it is appended.
     */
    private int mRVListPageNum = 1;
    /**
     * Only read through getRVListPageSize; nothing here changes it.
     */
    private int mRVListPageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through the title-bar base, which wraps the layout in its own root; it must run
        // before the view lookups below or they find nothing.
        setContentView(onCreateRootView());
        // mSearchLayout is still unset here, so this only returns; the search bar is looked up
        // only when showSearchView(true) is called.
        showSearchView(false);
        mEmptyView = initEmptyView();
        // 初始化各种
        mRecyclerView = initRecyclerView();
        // The refresh mode set here decides which pull directions can reach the listener below.
        mRecyclerView.setMode(initRVRefreshMode());
        mRecyclerView.addItemDecoration(initRVItemDecoration());
        mLayoutManager = initRVLayoutManager();
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = initRVAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // The activity itself takes item clicks and long clicks; the default handlers below do
        // nothing.
        mAdapter.setRVItemClickListener(this);
        mAdapter.setRVItemLongClick(this);
        // 列表刷新监听
        mRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pulling from the start is a full refresh, so a list on page 3 restarts at page 1
                // and the empty view is hidden while reloading.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    // 下拉刷新
                    mRVListPageNum = 1; // 下拉刷新前重置
                    if (mEmptyView != null) {
                        mEmptyView.setVisibility(View.GONE);
                    }
                    onRefreshListView();
                } else {
                    // 上拉加载更多
                    mRVListPageNum++;
                    // The counter is already advanced, so an override reading getRVListPageNum
                    // gets the page to fetch, e.g. 2 after the first page.
                    onLoadingMoreDatas();
                }
            }
        });
    }

    /**
     * The default layout must hold the base_recyclerview and base_empty_layout ids that the
     * default finders look up.
     */
    protected int onCreateRootView(){
        return R.layout.rs_base_recyclerview_activity;
    }

    protected PullToRefreshRecyclerView initRecyclerView(){
        return (PullToRefreshRecyclerView) ViewUtils.findView(this, R.id.base_recyclerview);
    }

    protected RecyclerViewCommonAdapter<T, EHRRVBaseVieHolder> initRVAdapter(){
        return new RecyclerViewCommonAdapter<T, EHRRVBaseVieHolder>(new EHRBaseRVItemBuilder(this));
    }

    protected PullToRefreshBase.Mode initRVRefreshMode(){
        return PullToRefreshBase.Mode.BOTH;
    }

    protected RecyclerView.ItemDecoration initRVItemDecoration(){
        return new EHRBaseRVItemDivider(this);
    }

    protected RecyclerView.LayoutManager initRVLayoutManager(){
        return new LinearLayoutTopManager(this);
    }

    /**
     * After removal, every item from position to the end is rebound so their positions stay
     * current.
     */
    protected void notifyItemRemoved4Adapter(int position){
        mAdapter.removeData(position);
        mAdapter.notifyItemRemoved(position);
        mAdapter.notifyItemRangeChanged(position, mAdapter.getItemCount()-position);
    }

    protected void notifyItemChanged4Adapter(int position){
        mAdapter.notifyItemChanged(position);
    }

    /**
     * Null is handled like an empty list. On page 1 an empty result clears the adapter and shows
     * the empty view. On a later page it rolls the counter back, e.g. 3 to 2, so the next
     * load-more asks for page 3 again, and shows a no-more-data toast.
     */
    public void notifyDataSetChanged4Adapter(List<T> list) {
        dissLoadingDialog();
        if (list == null || list.size() == 0) {
            if (1 == mRVListPageNum) {
                // 没有数据
                mAdapter.cleanDatas();
                mAdapter.notifyDataSetChanged();
                if (mEmptyView != null) {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            } else {
                // 没有更多数据
                mRVListPageNum--;
                showToast(R.string.rs_base_no_more_data);
            }
        } else {
            if (mEmptyView != null) {
                mEmptyView.setVisibility(View.GONE);
            }

            //判断是下拉刷新还是上拉加载
            if (1 == mRVListPageNum) {
                // Page 1 replaces the old data, so a refresh never keeps stale rows.
                mAdapter.updateDatas(list);
            } else {
                mAdapter.addDatas(list);
            }
            mAdapter.notifyDataSetChanged();
        }
        // Reached on every path, so the pull animation always stops once data arrives.
        mRecyclerView.onRefreshComplete();
    }

    protected View initEmptyView(){
        return ViewUtils.findView(this, R.id.base_empty_layout);
    }

    protected void initSearchView(){
        //搜索框
        mSearchLayout = ViewUtils.findView(this, R.id.search_root_layout);
    }

    /**
     * Any exception raised while showing, such as from a layout with no search view, is caught and
     * only logged as a warning.
     */
    protected void showSearchView(boolean isShow){
        try {
            if (!isShow) {
                if (mSearchLayout != null) {
                    mSearchLayout.setVisibility(View.GONE);
                }
                return;
            }
            initSearchView();
            mSearchLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            RsLog.w("是否忘记在布局中加入名为layout_default_search_layout.xml的搜索视图?");
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onRVItemClick(View view, int position) {
    }

    /**
     * The default long-click handler does nothing and returns true.
     */
    @Override
    public boolean onRVItemLongClick(View view, int position) {
        return true;
    }


    //下拉刷新回调
    protected void onRefreshListView() {
        // The default refresh loads nothing and only ends the pull animation after 200 ms;
        // subclasses override this to fetch page 1.
        postDelay(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.onRefreshComplete();
            }
        }, 200);
    }


    //加载更多回调
    protected void onLoadingMoreDatas() {
        // The default load-more loads nothing; it ends the animation after 200 ms but leaves the
        // incremented page counter in place.
        postDelay(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.onRefreshComplete();
            }
        }, 200);
    }

    protected void onSearchClick(String str){}

    public RecyclerViewCommonAdapter<T, EHRRVBaseVieHolder> getRVAdapter(){
        return mAdapter;
    }

    public PullToRefreshRecyclerView getRecyclerView(){
        return mRecyclerView;
    }

    public int getRVListPageNum(){
        return mRVListPageNum;
    }

    /**
     * Resets paging so the next notifyDataSetChanged4Adapter replaces the list instead of
     * appending.
     */
    public void cleanRVListPageNum(){
        mRVListPageNum = 1;
    }

    public int getRVListPageSize(){
        return mRVListPageSize;
    }

    @Override
    public void getRVItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Leaves a 2-pixel gap below every item and none on the other sides.
        outRect.set(0, 0, 0, 2);
    }

    @Override
    public int getRVItemViewType(int position) {
        // Every position reports view type 0, so there is a single row layout.
        return 0;
    }

    @Override
    public int getRVOtherViewItemCount() {
        return 0;
    }


}
