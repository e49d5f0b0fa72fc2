/*
 * Declares a single hook through which a screen fills in per-item offsets for its RecyclerView,
 * taking the same arguments as ItemDecoration.getItemOffsets.
 */
package com.priletec.rsbaselib.ui.base.recyclerView

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * @description Activity、Fragment中RecyclerView设置的ItemDecoration需实现的回调类，此类在基类中已调用
 */
interface IBaseRecyclerViewItemDecorationCallback {
    fun getRVItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State)
}
