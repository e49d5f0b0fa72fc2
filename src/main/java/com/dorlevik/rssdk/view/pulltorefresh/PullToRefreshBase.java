package com.dorlevik.rssdk.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh container over androidx SwipeRefreshLayout. Pulling down at the top refreshes
 * (Mode.PULL_FROM_START); reaching the end of the content loads more (Mode.PULL_FROM_END), which a
 * subclass reports through {@link #onPullFromEnd()}. The listener is called once per pull; the
 * indicator stays until {@link #onRefreshComplete()}.
 *
 * @param <T> the wrapped view
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final SwipeRefreshLayout mSwipeRefreshLayout;
    private final T mRefreshableView;
    private Mode mMode = Mode.PULL_FROM_START;
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private boolean mRefreshing = false;
    private OnRefreshListener<T> mOnRefreshListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshableView = createRefreshableView(context, attrs);
        mSwipeRefreshLayout = new SwipeRefreshLayout(context);
        mSwipeRefreshLayout.addView(mRefreshableView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mSwipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mRefreshing) {
                    return;
                }
                startRefresh(Mode.PULL_FROM_START);
            }
        });
        setMode(mMode);
    }

    /**
     * Creates the wrapped view.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setMode(Mode mode) {
        mMode = null == mode ? Mode.DISABLED : mode;
        mSwipeRefreshLayout.setEnabled(mMode.permitsPullFromStart());
    }

    /**
     * The direction of the refresh in progress (or the last one).
     */
    public Mode getCurrentMode() {
        return mCurrentMode;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Ends the refresh in progress and hides the indicator.
     */
    public void onRefreshComplete() {
        mRefreshing = false;
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Called by a subclass when the content has been moved to its end.
     */
    protected void onPullFromEnd() {
        if (!mRefreshing && mMode.permitsPullFromEnd()) {
            mSwipeRefreshLayout.setRefreshing(true);
            startRefresh(Mode.PULL_FROM_END);
        }
    }

    private void startRefresh(Mode mode) {
        mRefreshing = true;
        mCurrentMode = mode;
        if (null != mOnRefreshListener) {
            mOnRefreshListener.onRefresh(this);
        }
    }
}
