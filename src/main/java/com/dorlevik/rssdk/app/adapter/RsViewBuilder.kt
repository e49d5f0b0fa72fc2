/*
 * Open IViewCreator2 base for subclasses: they override onCreateView to build rows, while
 * onUpdateView does nothing by default.
 */
package com.dorlevik.rssdk.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * 拓展简化用的类
 */
open class RsViewBuilder<T> : IViewCreator2<T> {
    override fun onCreateView(inflater: LayoutInflater, position: Int, convertView: View?, parent: ViewGroup, data: T): View {
        TODO("not implemented")
    }

    override fun onUpdateView(position: Int, convertView: View, parent: ViewGroup, data: T) {

    }
}
