/*
 * Adapts an IBaseRecyclerViewCallback to the RVViewBuilder contract. Each override forwards its
 * arguments unchanged to the callback, which supplies the item layout for each view type, binds
 * data, and reports view types and the extra item count.
 */
package com.priletec.rsbaselib.ui.base.recyclerView

import android.view.LayoutInflater
import android.view.ViewGroup
import com.dorlevik.rssdk.app.adapter.RVViewBuilder

/**
 * @description 列表适配器通用ViewHolder创建类
 */
class EHRBaseRVItemBuilder<T>(private val mCallback: IBaseRecyclerViewCallback<T, EHRRVBaseVieHolder>)
    : RVViewBuilder<T, EHRRVBaseVieHolder>() {

    override fun onRVCreateViewHolder(parent: ViewGroup, viewType: Int): EHRRVBaseVieHolder {
        // Inflating with attachToRoot false lets the parent supply layout params while the
        // RecyclerView attaches the view itself later.
        val view = LayoutInflater.from(parent.context).inflate(mCallback.getRVCreateItemLayoutId(viewType), parent, false)
        return EHRRVBaseVieHolder(view)
    }

    override fun onRVBindViewHolder(holder: EHRRVBaseVieHolder, viewPosition: Int,
                                    realPosition: Int, data: T) {
        mCallback.onRVBindItemViewHolder(holder, viewPosition, realPosition, data)
    }

    override fun getRVItemViewType(position: Int): Int {
        return mCallback.getRVItemViewType(position)
    }

    override fun getRVOtherViewItemCount(): Int {
        return mCallback.getRVOtherViewItemCount()
    }
}
