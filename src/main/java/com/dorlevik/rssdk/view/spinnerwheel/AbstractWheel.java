/*
 * Shows VISIBLE_ITEMS rows from a NumericWheelAdapter, centred on mCurrentItem. Every index change
 * goes through setCurrentItem, which wraps or clamps the index, rebuilds the child rows and
 * notifies changing listeners. Drags in onTouchEvent step the index one row height at a time, and
 * scrolling listeners hear the start and end of each touch. The adapter's data observer re-clamps
 * the index when the items change. With no adapter or no items the wheel has no children and
 * ignores touches.
 */
package com.dorlevik.rssdk.view.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorlevik.rssdk.view.spinnerwheel.adapters.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of adapter items: the current item sits in the middle of VISIBLE_ITEMS rows, and
 * a drag moves the selection one item per row height dragged. Layouts use a concrete subclass,
 * e.g. {@link WheelVerticalView}.
 */
public abstract class AbstractWheel extends LinearLayout {
    /**
     * rebuildItems draws offsets from -VISIBLE_ITEMS/2 to +VISIBLE_ITEMS/2 (five rows, -2..2, for
     * 5), and a drag takes one row as height / VISIBLE_ITEMS.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final float OTHER_ITEM_ALPHA = 0.4f;

    private NumericWheelAdapter mViewAdapter;
    private int mCurrentItem = 0;
    private boolean mCyclic = false;
    private float mLastY;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();

    /**
     * The forced rebuild redraws the row labels even when the index stays the same.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A shorter list keeps the last item rather than wrapping round (day 31 of a 30-day month is the 30th).
            setCurrentItem(Math.min(mCurrentItem, getItemsCount() - 1), true);
        }
    };

    public AbstractWheel(Context context) {
        this(context, null);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        // Unregistering stops a replaced adapter's changes from moving this wheel.
        if (null != mViewAdapter) {
            mViewAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mViewAdapter = adapter;
        if (null != mViewAdapter) {
            mViewAdapter.registerDataSetObserver(mDataObserver);
        }
        // Clamps the kept index into the new adapter's range and redraws even if the index is
        // unchanged.
        setCurrentItem(mCurrentItem, true);
    }

    /**
     * A cyclic wheel wraps from the last item to the first and back.
     */
    public void setCyclic(boolean isCyclic) {
        mCyclic = isCyclic;
        // Rows past the ends now show wrapped items or blanks.
        rebuildItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Selects an item (wrapped when cyclic, clamped otherwise); changing listeners hear of a change.
     */
    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * With zero items the rows are cleared, and mCurrentItem and the listeners are left alone.
     */
    private void setCurrentItem(int index, boolean forceRebuild) {
        int count = getItemsCount();
        if (count <= 0) {
            removeAllViews();
            return;
        }
        if (mCyclic) {
            // The double modulo also wraps negatives: with 12 items, -1 gives 11 and 13 gives 1.
            index = ((index % count) + count) % count;
        } else {
            // For example, 15 with 12 items gives 11, and -3 gives 0.
            index = Math.max(0, Math.min(index, count - 1));
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        if (old != index || forceRebuild) {
            rebuildItems();
        }
        if (old != index) {
            // Iterating a copy lets a listener add listeners during the callback without a
            // ConcurrentModificationException.
            for (OnWheelChangedListener listener : new ArrayList<>(mChangingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    private int getItemsCount() {
        return null == mViewAdapter ? 0 : mViewAdapter.getItemsCount();
    }

    private void rebuildItems() {
        int count = getItemsCount();
        // The old rows are kept so that rebuildItems can hand them to the adapter, in order, as
        // convertView.
        List<View> old = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViews();
        if (count <= 0) {
            return;
        }
        int half = VISIBLE_ITEMS / 2;
        for (int offset = -half; offset <= half; offset++) {
            // On a non-cyclic wheel this can fall outside 0..count-1; at item 0 the offsets -2 and
            // -1 give -2 and -1.
            int index = mCurrentItem + offset;
            if (mCyclic) {
                index = ((index % count) + count) % count;
            }
            View convertView = old.isEmpty() ? null : old.remove(0);
            View item = mViewAdapter.getItem(index, convertView, this);
            // Rows beyond the ends of a non-cyclic wheel keep their space but stay blank.
            item.setVisibility(index >= 0 && index < count ? VISIBLE : INVISIBLE);
            item.setAlpha(0 == offset ? 1f : OTHER_ITEM_ALPHA);
            // Height 0 with weight 1 gives every row an equal share of the wheel's height.
            addView(item, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go to other views while the wheel is disabled or empty.
        if (!isEnabled() || getItemsCount() <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                if (null != getParent()) {
                    // This keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
                    listener.onScrollingStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // The floor of 1 avoids dividing by zero before layout. With a height of 250, a
                // row is 50 px; moving the finger up 120 px gives dy 120 and steps 2.
                float itemHeight = Math.max(1f, (float) getHeight() / VISIBLE_ITEMS);
                float dy = mLastY - event.getY();
                int steps = (int) (dy / itemHeight);
                if (0 != steps) {
                    // Only whole rows are consumed, so in that example the 20 px left over carries
                    // into the next move.
                    mLastY -= steps * itemHeight;
                    setCurrentItem(mCurrentItem + steps);
                }
                return true;
            case MotionEvent.ACTION_UP:
            // Cancel ends a scroll just as lifting the finger does, so listeners always get a
            // finish.
            case MotionEvent.ACTION_CANCEL:
                for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
                    listener.onScrollingFinished(this);
                }
                return true;
            default:
                return true;
        }
    }
}
