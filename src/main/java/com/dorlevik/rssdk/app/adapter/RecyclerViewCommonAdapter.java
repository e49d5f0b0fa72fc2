package com.dorlevik.rssdk.app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>通用RecyclerView Adapter</p>
 * Rows in order: header views, data items, the creator's other items
 * ({@link IRecyclerViewCreator#getRVOtherViewItemCount()}, bound with a null item), footer views.
 * The creator's onRVBindViewHolder gets (holder, adapter position, data index, item), and
 * getRVItemViewType and the click listeners get the data index. None of the data methods notify
 * the view; callers call the notify methods.
 *
 * @param <T> data item type
 * @param <V> ViewHolder type of the creator
 */
public class RecyclerViewCommonAdapter<T, V extends RecyclerView.ViewHolder> extends RecyclerViewBaseAdapter<V> {
    /**
     * View types of header and footer rows: base + index, far above the creator's own types.
     */
    private static final int TYPE_HEADER_BASE = 0x40000000;
    private static final int TYPE_FOOTER_BASE = 0x50000000;

    private final IRecyclerViewCreator<T, V> mCreator;
    private final List<T> mDatas = new ArrayList<>();
    private final List<View> mHeaderViews = new ArrayList<>();
    private final List<View> mFooterViews = new ArrayList<>();

    public RecyclerViewCommonAdapter(IRecyclerViewCreator<T, V> creator) {
        mCreator = creator;
    }

    /**
     * Replaces the data with a copy of newDatas (null clears it).
     */
    public void updateDatas(List<T> newDatas) {
        mDatas.clear();
        if (null != newDatas) {
            mDatas.addAll(newDatas);
        }
    }

    public void addDatas(List<T> datas) {
        if (null != datas) {
            mDatas.addAll(datas);
        }
    }

    public void addData(int index, T data) {
        mDatas.add(index, data);
    }

    public void removeData(int index) {
        if (index >= 0 && index < mDatas.size()) {
            mDatas.remove(index);
        }
    }

    public void cleanDatas() {
        mDatas.clear();
    }

    /**
     * The adapter's own list; changes to it show after a notify.
     */
    public List<T> getDatas() {
        return mDatas;
    }

    /**
     * @param index data index
     * @return the item, or null outside the data
     */
    public T getItem(int index) {
        return (index >= 0 && index < mDatas.size()) ? mDatas.get(index) : null;
    }

    /**
     * Number of data items, without headers, footers and other items.
     */
    public int getRealItemCount() {
        return mDatas.size();
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        mFooterViews.add(view);
        notifyDataSetChanged();
    }

    public int getHeaderViewCount() {
        return mHeaderViews.size();
    }

    private int getOtherItemCount() {
        return null == mCreator ? 0 : mCreator.getRVOtherViewItemCount();
    }

    @Override
    public int getItemCount() {
        return mHeaderViews.size() + mDatas.size() + getOtherItemCount() + mFooterViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = mHeaderViews.size();
        if (position < headers) {
            return TYPE_HEADER_BASE + position;
        }
        int index = position - headers;
        int body = mDatas.size() + getOtherItemCount();
        if (index >= body) {
            return TYPE_FOOTER_BASE + index - body;
        }
        return mCreator.getRVItemViewType(index);
    }

    @SuppressWarnings("unchecked")
    @Override
    public V onCreateViewHolder(ViewGroup parent, int viewType) {
        View fixedView = null;
        if (viewType >= TYPE_FOOTER_BASE && viewType - TYPE_FOOTER_BASE < mFooterViews.size()) {
            fixedView = mFooterViews.get(viewType - TYPE_FOOTER_BASE);
        } else if (viewType >= TYPE_HEADER_BASE && viewType - TYPE_HEADER_BASE < mHeaderViews.size()) {
            fixedView = mHeaderViews.get(viewType - TYPE_HEADER_BASE);
        }
        if (null != fixedView) {
            if (null == fixedView.getLayoutParams()) {
                // A header inflated without a parent spans the list's width.
                fixedView.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Header and footer holders never reach the creator, so V is only nominal for them.
            return (V) new FixedViewHolder(fixedView);
        }
        final V holder = mCreator.onRVCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = getDataIndex(holder);
                if (null != mRVItemClickListener && index >= 0) {
                    mRVItemClickListener.onRVItemClick(v, index);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int index = getDataIndex(holder);
                return null != mRVItemLongClickListener && index >= 0
                        && mRVItemLongClickListener.onRVItemLongClick(v, index);
            }
        });
        return holder;
    }

    private int getDataIndex(RecyclerView.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        return RecyclerView.NO_POSITION == position ? -1 : position - mHeaderViews.size();
    }

    @Override
    public void onBindViewHolder(V holder, int position) {
        if (holder instanceof FixedViewHolder) {
            return;
        }
        int index = position - mHeaderViews.size();
        mCreator.onRVBindViewHolder(holder, position, index, getItem(index));
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
