/*
 * Smooth scroller that ends a vertical scroll with the target item's top edge at the top of the
 * list.
 */
package com.priletec.rsbaselib.ui.base.recyclerView;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * <p>Title: LinearTopSmoothScroller</p>
 * <p>Description: 滚动到目标项顶部对齐的LinearSmoothScroller</p>
 */
public class LinearTopSmoothScroller extends LinearSmoothScroller {
    public LinearTopSmoothScroller(Context context) {
        super(context);
    }

    /**
     * Only vertical snapping is changed; horizontal scrolls keep the default preference.
     */
    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }
}
