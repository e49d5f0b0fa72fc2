/*
 * LinearLayoutManager whose smoothScrollToPosition scrolls until the target item is aligned with
 * the start of the list, not just made visible. The three constructors only forward to the
 * matching LinearLayoutManager constructors.
 */
package com.priletec.rsbaselib.ui.base.recyclerView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * <p>Title: LinearLayoutTopManager</p>
 * <p>Description: 平滑滚动时将目标项置顶的LinearLayoutManager</p>
 */
public class LinearLayoutTopManager extends LinearLayoutManager {
    public LinearLayoutTopManager(Context context) {
        super(context);
    }

    public LinearLayoutTopManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public LinearLayoutTopManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Each call builds a new scroller, because a smooth scroller is started once per scroll;
        // the scroller's start snapping places the target at the top.
        LinearSmoothScroller scroller = new LinearTopSmoothScroller(recyclerView.getContext());
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
