/*
 * Default IRecyclerViewCreator whose methods do nothing: it creates no ViewHolder, binds nothing,
 * reports no extra items and gives every position view type 0. Subclasses override the methods
 * they need. While getRVItemViewType stays at 0, all rows share one view type and recycle into
 * each other.
 */
package com.dorlevik.rssdk.app.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * <p>View构建类(建议数据项类型除了数据项有别外，其他布局尽量统一，其他布局可使用ViewHolder的setRVItemViewType方法区分便于复用)</p>
 * <br/>
 */
public class RVViewBuilder<T, V extends RecyclerView.ViewHolder> implements IRecyclerViewCreator<T, V> {
    
    /**
     * 对应getView，根据类型创建不同布局,创建ViewHolder时将类型一同传入便于区分
     *
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public V onRVCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }
    
    /**
     * 对应getView,若包含有不用数据类型项(即传入position无效时)可使用ViewHolder方法int getItemPosition()判断返回，-1为无效
     *
     * @param itemView
     * @param position
     * @param viewType
     * @param dataItem
     */
    @Override
    public void onRVBindViewHolder(V itemView, int position, int viewType, T dataItem) {
    }
    
    @Override
    public int getRVOtherViewItemCount() {
        return 0;
    }
    
    /**
     * 返回布局方式的类型
     *
     * @return
     */
    @Override
    public int getRVItemViewType(int position) {
        return 0;
    }
    
}
