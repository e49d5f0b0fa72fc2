/*
 * Wraps a RecyclerView created in createRefreshableView, which the base constructor calls, and
 * watches its scroll state to report reaching the bottom through onPullFromEnd. The base class
 * handles pull-down refresh and the refreshing state. The public methods below forward adapter,
 * layout manager and decoration calls to the wrapped view.
 */
package com.dorlevik.rssdk.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Pull-to-refresh RecyclerView: pull down at the top to refresh, scroll to the bottom to load more.
 */
public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

    public PullToRefreshRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Set by any non-idle state (dragging or settling), so an idle notice without movement
            // triggers nothing.
            private boolean mMoved = false;

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (RecyclerView.SCROLL_STATE_IDLE != newState) {
                    mMoved = true;
                    return;
                }
                // A drag or fling that ends with nothing more below counts as a pull from the end.
                RecyclerView.Adapter<?> adapter = rv.getAdapter();
                // canScrollVertically(1) false means nothing is left below; an empty or missing
                // adapter never triggers loading more.
                if (mMoved && null != adapter && adapter.getItemCount() > 0 && !rv.canScrollVertically(1)) {
                    // Posting runs onPullFromEnd on a later pass of the message loop, outside the
                    // scroll callback.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onPullFromEnd();
                        }
                    });
                }
                // Reset so the next idle state needs new movement before it can fire again.
                mMoved = false;
            }
        });
        return recyclerView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public RecyclerView.Adapter getAdapter() {
        return getRefreshableView().getAdapter();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        getRefreshableView().setLayoutManager(layoutManager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        getRefreshableView().addItemDecoration(decoration);
    }
}
