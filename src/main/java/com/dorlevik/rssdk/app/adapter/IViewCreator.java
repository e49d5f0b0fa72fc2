package com.dorlevik.rssdk.app.adapter;

import android.view.LayoutInflater;
import android.view.View;

/**
 * <p>View创建管理接口</p>
 * <br/>
 *
 * @param <T>
 * @deprecated 没有传入parent参数，请使用 IViewCreator2
 */
@kotlin.Deprecated(message = "没有传入parent参数，请使用 IViewCreator2")
public interface IViewCreator<T> {

    /**
     * 创建ItemView(除了包含数据列表项以外的布局可重定义itemViewType参数以便于判断)
     *
     * @param inflater
     * @param position
     * @param itemData
     * @return
     * @deprecated 没有传入parent参数，请使用 IViewCreator2
     */
    @Deprecated
    @kotlin.Deprecated(message = "没有传入parent参数，请使用 IViewCreator2")
    View onCreateView(LayoutInflater inflater, int position, T itemData);

    /**
     * 刷新View数据显示
     *
     * @param itemView
     * @param position
     * @param itemData
     * @deprecated 没有传入parent参数，请使用 IViewCreator2
     */
    @Deprecated
    @kotlin.Deprecated(message = "没有传入parent参数，请使用 IViewCreator2")
    void onUpdateView(View itemView, int position, T itemData);

    /**
     * <p>数据item列表以外其他布局item的个数(如ListView的headerView和footerView)</p>
     * <br/>
     *
     * @return
     */
    int getOtherViewItemCount();

    /**
     * <p>返回所占用的不同布局种类</p>
     * <br/>
     *
     * @return
     */
    public int getViewTypeCount();

    /**
     * <p>定义不同视图类型</p>
     * 注意：点击事件的位置是针对于数据的position，会把其他布局的item算在占位里面，需要自行计算到对应position，另外同级别的View复用方式是完全复用viewType方法进行重定义,否则无法复用view<br/>
     * <br/>
     *
     * @param position
     * @return
     */
    public int getItemViewType(int position);

}
