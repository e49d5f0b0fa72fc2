/*
 * Lets each page decide item spacing: RecyclerView asks for every item's offsets, and the call is
 * forwarded unchanged to the callback, which fills outRect. Nothing is drawn.
 */
package com.priletec.rsbaselib.ui.base.recyclerView

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * @description 列表通用ItemDecoration，item间距交由页面的回调决定
 */
class EHRBaseRVItemDivider(private val mCallback: IBaseRecyclerViewItemDecorationCallback) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        mCallback.getRVItemOffsets(outRect, view, parent, state)
    }
}
