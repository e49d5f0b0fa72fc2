package com.dorlevik.rssdk.app.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * <p>View创建管理接口</p>
 * <br/>
 *
 * @param <T>
 */
public interface IRecyclerViewCreator<T, V extends RecyclerView.ViewHolder> {

    /**
     * 创建ViewHolder窗口
     *
     * @param parent
     * @param viewType 不同类型视图可重写viewType区分
     * @return
     */
    V onRVCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * 绑定数据显示(除了包含数据列表项以外的布局可重定义viewType参数以便于判断)
     *
     * @param itemView 对应数据item的view
     * @param position 对应数据item的position
     * @param viewType setItemViewType的type类型
     * @param dataItem 数据item对象
     */
    void onRVBindViewHolder(V itemView, int position, int viewType, T dataItem);

    /**
     * <p>数据item列表以外其他布局item的个数(如ListView的headerView和footerView)</p>
     * <br/>
     *
     * @return
     */
    int getRVOtherViewItemCount();

    /**
     * <p>定义不同视图类型</p>
     * 注意：点击事件的位置是针对于数据的position，会把其他布局的item算在占位里面，需要自行计算到对应position，另外同级别的View复用方式是完全复用viewType方法进行重定义,否则无法复用view<br/>
     * <br/>
     *
     * @param position
     * @return
     */
    int getRVItemViewType(int position);

}
