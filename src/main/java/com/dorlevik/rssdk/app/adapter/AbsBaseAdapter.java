/*
 * List-backed BaseAdapter base that leaves getView to subclasses. The data list is held by
 * reference: updateDatas adopts the caller's list, and the add, remove and clear methods change
 * that same list. None of them calls notifyDataSetChanged, so callers do that after editing.
 */
package com.dorlevik.rssdk.app.adapter;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>基础Adapter(实现了ListView部分常用函数)</p>
 * <br/>
 */
public abstract class AbsBaseAdapter<T> extends BaseAdapter {
    public LayoutInflater mInflater = null;
    private List<T> mDatas = null;
    
    public AbsBaseAdapter(LayoutInflater inflater) {
        this.mInflater = inflater;
    }
    
    /**
     * <p>更新数据(该方法会替换旧数据,如果需要保证新帖可持用户体验,新数据与旧数据最好信息相同,仅对需要更新的信息进行更新,避免地UI闪烁问题)</p>
     * <br/>
     *
     * @param newDatas 新数据数组
     */
    public void updateDatas(List<T> newDatas) {
        // No copy is made, so later edits on either side show up in the other.
        mDatas = newDatas;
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
        if (null == mDatas) {
            // With no list yet, the given list itself becomes the data; addData always passes a
            // fresh ArrayList here, so that path stays growable.
            updateDatas(datas);
            return;
        }
        mDatas.addAll(datas);
    }
    
    /**
     * 移除数据
     *
     * @param index
     */
    public void removeData(int index) {
        if (null == mDatas || mDatas.size() <= 0) {
            return;
        }
        mDatas.remove(index);
    }
    
    /**
     * 清除列表中数据
     */
    public void cleanDatas() {
        if (null == mDatas || mDatas.size() <= 0) {
            return;
        }
        mDatas.clear();
    }
    
    /**
     * <p>获取包含数据的容器</p>
     * <br/>
     */
    public List<T> getDatas() {
        return mDatas;
    }
    
    @Override
    public int getCount() {
        return null == mDatas ? 0 : mDatas.size();
    }
    
    @Override
    public T getItem(int position) {
        // Positions at or past the end, such as extra header or footer slots counted by
        // subclasses, yield null instead of throwing.
        if ((null != mDatas) && (position < mDatas.size())) {
            return mDatas.get(position);
        }
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
}
