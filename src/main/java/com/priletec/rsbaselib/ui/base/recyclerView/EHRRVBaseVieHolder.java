/*
 * Base ViewHolder for the library's RecyclerView adapters; it only passes the item view to
 * RecyclerView.ViewHolder.
 */
package com.priletec.rsbaselib.ui.base.recyclerView;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * <p>Title: EHRRVBaseVieHolder</p>
 * <p>Description: RecyclerView的适配器ViewHolder的基类</p>
 */
public class EHRRVBaseVieHolder extends RecyclerView.ViewHolder {
    public EHRRVBaseVieHolder(View itemView) {
        super(itemView);
    }
}
