/*
 * Do-nothing IPagerViewCreator: onCreateView returns null and onUpdateView ignores its input, so
 * subclasses override what they need.
 */
package com.dorlevik.rssdk.app.adapter;

import android.view.LayoutInflater;

public class PagerViewBuilder<T> implements IPagerViewCreator<T> {
    @Override
    public Object onCreateView(LayoutInflater layoutInflater, int i, T item) {
        return null;
    }
    
    @Override
    public void onUpdateView(Object itemView, int i, T item) {
    
    }
}
