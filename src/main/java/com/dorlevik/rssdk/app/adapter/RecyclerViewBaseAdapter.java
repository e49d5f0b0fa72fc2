package com.dorlevik.rssdk.app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * <p>RecyclerView Adapter基类(点击、长按监听)</p>
 * <br/>
 */
public abstract class RecyclerViewBaseAdapter<V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {

    /**
     * Item click; position is the data index (header rows not counted).
     */
    public interface OnRVItemClickListener {
        void onRVItemClick(View v, int position);
    }

    /**
     * Item long click; position is the data index. Returning true consumes the long click.
     */
    public interface OnRVItemLongClickListener {
        boolean onRVItemLongClick(View v, int position);
    }

    protected OnRVItemClickListener mRVItemClickListener = null;
    protected OnRVItemLongClickListener mRVItemLongClickListener = null;

    public void setRVItemClickListener(OnRVItemClickListener listener) {
        mRVItemClickListener = listener;
    }

    public void setRVItemLongClick(OnRVItemLongClickListener listener) {
        mRVItemLongClickListener = listener;
    }
}
