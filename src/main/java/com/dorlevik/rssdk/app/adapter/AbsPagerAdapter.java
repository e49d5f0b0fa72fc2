/*
 * List-backed PagerAdapter base that keeps the data list, a LayoutInflater and an
 * IPagerViewCreator for subclasses to build pages with. Data handling matches AbsBaseAdapter: the
 * caller's list is held by reference and appended to in place. Nothing notifies the pager, so
 * callers call notifyDataSetChanged themselves. isViewFromObject treats the object returned for a
 * page as the page view itself, which CommonPagerAdapter keeps by returning views.
 */
package com.dorlevik.rssdk.app.adapter;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>基础PagerAdapter(实现了ViewPager部分常用函数)</p>
 * <br/>
 *
 * @param <T>
 */
public abstract class AbsPagerAdapter<T> extends PagerAdapter {
    private LayoutInflater mInflater = null;
    private IPagerViewCreator<T> mIViewCreator = null;
    private List<T> mDataSet = null;
    
    public AbsPagerAdapter(LayoutInflater inflater, IPagerViewCreator<T> creator) {
        mInflater = inflater;
        mIViewCreator = creator;
    }
    
    @Override
    public boolean isViewFromObject(View container, Object itemView) {
        // Identity match, so instantiateItem must return the very view it added to the container.
        return container == itemView;
    }
    
    @Override
    public int getCount() {
        return null == mDataSet ? 0 : mDataSet.size();
    }
    
    public T getDataItemAt(int position) {
        // Same as getItem; there is no range check here, so callers must pass a position inside
        // the list.
        return null == mDataSet ? null : mDataSet.get(position);
    }
    
    /**
     * 获取指定位置的数据对象
     *
     * @param position 指定数据索引位置
     * @return
     */
    public T getItem(int position) {
        return null == mDataSet ? null : mDataSet.get(position);
    }
    
    /**
     * <p>获取View创建管理类</p>
     * <br/>
     *
     * @return
     */
    protected IPagerViewCreator<T> getViewCreator() {
        return mIViewCreator;
    }
    
    /**
     * <p>获取LayoutInflater</p>
     * <br/>
     *
     * @return
     */
    protected LayoutInflater getLayoutInflater() {
        return mInflater;
    }
    
    /**
     * <p>更新数据(该方法会替换旧数据,如果需要保证新帖可持用户体验,新数据与旧数据最好信息相同,仅对需要更新的信息进行更新,避免地UI闪烁问题)</p>
     * <br/>
     *
     * @param newDatas 新数据数组
     */
    public void updateDatas(List<T> newDatas) {
        mDataSet = newDatas;
    }
    
    /**
     * 追加一条数据
     *
     * @param data
     */
    public void addData(T data) {
        if (null == data) {
            return;
        }
        List<T> datas = new ArrayList<>();
        datas.add(data);
        addDatas(datas);
    }
    
    /**
     * 在已加载datas基础上追加内容
     *
     * @param datas
     */
    public void addDatas(List<T> datas) {
        if (null == datas || datas.size() == 0) {
            return;
        }
        if (null == mDataSet) {
            // With no list yet, the given list itself becomes the data, held by reference.
            updateDatas(datas);
            return;
        }
        mDataSet.addAll(datas);
    }
    
    /**
     * 移除数据
     *
     * @param index
     */
    public void removeData(int index) {
        if (null == mDataSet || mDataSet.size() <= 0) {
            return;
        }
        mDataSet.remove(index);
    }
    
    /**
     * 清除列表中数据
     */
    public void cleanDatas() {
        if (null == mDataSet || mDataSet.size() <= 0) {
            return;
        }
        mDataSet.clear();
    }
    
    /**
     * <p>获取包含数据的容器</p>
     * <br/>
     */
    public List<T> getDatas() {
        return mDataSet;
    }
    
}
