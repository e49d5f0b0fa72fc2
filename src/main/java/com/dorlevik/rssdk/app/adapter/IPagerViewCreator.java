package com.dorlevik.rssdk.app.adapter;

import android.view.LayoutInflater;

/**
 * The Object type lets implementations return a View or a Fragment. Each adapter casts to the type
 * it needs.
 */
public interface IPagerViewCreator<T> {

    /**
     * 创建View
     *
     * @param inflater
     * @param position
     * @param dataItem
     * @return
     */
    Object onCreateView(LayoutInflater inflater, int position, T dataItem);

    /**
     * 刷新View数据显示
     *
     * @param itemView
     * @param position
     * @param dataItem
     */
    void onUpdateView(Object itemView, int position, T dataItem);

}
