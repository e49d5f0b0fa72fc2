/*
 * Every hook returns a fixed neutral value: a null view, no extra rows, one view type, and type 0
 * at every position.
 */
package com.dorlevik.rssdk.app.adapter;

import android.view.LayoutInflater;
import android.view.View;

/**
 * <p>IViewCreator的默认实现(单一布局，无额外item)，子类重写onCreateView和onUpdateView</p>
 * <br/>
 */
public class ViewBuilder<T> implements IViewCreator<T> {

    @Override
    public View onCreateView(LayoutInflater inflater, int position, T itemData) {
        // Null until a subclass builds the row view.
        return null;
    }

    @Override
    public void onUpdateView(View itemView, int position, T itemData) {
    }

    @Override
    public int getOtherViewItemCount() {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
