/*
 * Pager adapter whose pages are views built by the IPagerViewCreator. Pages the pager removes are
 * kept in a SparseArray keyed by position and handed back when that same position is instantiated
 * again; otherwise onCreateItem builds a new one. onCreateItem and onUpdateItem are the hooks
 * subclasses can override, and onUpdateItem runs for new and reused pages alike.
 */
package com.dorlevik.rssdk.app.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * <p>通用PagerAdapter(实现了常用函数) </p>
 * <br/>
 *
 * @param <T>
 */
public class CommonPagerAdapter<T> extends AbsPagerAdapter {

    /** 缓存页面 */
    private SparseArray<View> mCacheView = new SparseArray<View>();

    public CommonPagerAdapter(LayoutInflater inflater, IPagerViewCreator creator) {
        super(inflater, creator);
    }

    /**
     * <p>创建Item实体(可重写自定义创建)</p>
     * <br/>
     *
     * @param container ViewPager容器对象
     * @param position  创建Item的位置信息
     * @return
     */
    protected Object onCreateItem(ViewGroup container, int position) {
        return getViewCreator().onCreateView(getLayoutInflater(), position, getItem(position));
    }

    /**
     * <p>更新Item实体(可重写自定义更新)</p>
     * <br/>
     *
     * @param container ViewPager容器对象
     * @param item      数据Item对象
     * @param position  创建位置，对应 数据item的位置信息
     */
    protected void onUpdateItem(ViewGroup container, Object item, int position) {
        getViewCreator().onUpdateView(item, position, getItem(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Taking a view from the cache also removes it there, so a view is never cached and in the
        // container at once.
        View item = getScrapView(position);
        if (null == item) {
            item = (View) onCreateItem(container, position);
        }
        onUpdateItem(container, item, position);
        // The view itself is returned as the page object, which AbsPagerAdapter's identity check
        // relies on.
        container.addView(item);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View item = (View) object;
        // With the default POSITION_UNCHANGED every removed page is cached; a page reported as
        // POSITION_NONE is dropped instead.
        if (PagerAdapter.POSITION_NONE != getItemPosition(object)) {
            addScrapView(position, item);
        }
        container.removeView(item);
    }

    /**
     * 获取缓存页列表，可以获取缓存页中view
     *
     * @return
     */
    public SparseArray<View> getCacheView() {
        return mCacheView;
    }

    /**
     * 添加新缓存页
     *
     * @param position
     * @param view
     */
    private void addScrapView(final int position, final View view) {
        // A later view for the same position replaces the earlier one.
        mCacheView.put(position, view);
    }

    /**
     * 移除某缓存页
     *
     * @param position 指定移除的位置
     */
    protected void removeCacheView(final int position) {
        // Lets subclasses drop a cached page, for example after the data at that position changed,
        // so that the page is rebuilt instead of reused.
        View view;
        if (mCacheView.size() > 0) {
            view = mCacheView.get(position);
            if (null != view) {
                mCacheView.remove(position);
            }
        }
    }

    /**
     * 获取缓存页布局
     *
     * @return
     */
    private View getScrapView(final int position) {
        View cView = null;
        if (mCacheView.size() > 0) {
            cView = mCacheView.get(position);
            if (null != cView) {
                mCacheView.remove(position);
            }
        }
        return cView;
    }

}
