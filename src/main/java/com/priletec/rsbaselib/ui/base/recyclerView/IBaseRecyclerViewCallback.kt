package com.priletec.rsbaselib.ui.base.recyclerView

import androidx.annotation.LayoutRes

/**
 * @description Activity、Fragment使用RecyclerView时需实现的回调类，此类在基类中已调用
 */
interface IBaseRecyclerViewCallback<T, V : EHRRVBaseVieHolder> {

    /**
     * 获取item View视图的ID对象
     */
    @LayoutRes
    fun getRVCreateItemLayoutId(viewType: Int): Int

    /**
     * 绑定对应View的ViewHolder
     */
    fun onRVBindItemViewHolder(holder: V, viewPosition: Int, realPosition: Int, data: T)

    /**
     * 获取特殊类型的列表View标识
     */
    fun getRVItemViewType(position: Int): Int

    /**
     * 获取特殊类型的列表View数量
     */
    fun getRVOtherViewItemCount(): Int
}
