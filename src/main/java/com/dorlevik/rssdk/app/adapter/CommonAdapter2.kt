/*
 * Builds list rows through an IViewCreator2: it creates a view only when no recycled one is passed
 * in, and it binds data on every call.
 */
package com.dorlevik.rssdk.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * RS 公共适配器2
 */
open class CommonAdapter2<T>(inflater: LayoutInflater, iViewCreator: IViewCreator2<T>) : AbsBaseAdapter<T>(inflater) {
    private var mIViewCreator: IViewCreator2<T> = iViewCreator

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val data = getItem(position)
        // Recycled views skip onCreateView, so onUpdateView has to reset all of a row's state.
        val view = convertView ?: mIViewCreator.onCreateView(mInflater, position, convertView, parent, data)
        mIViewCreator.onUpdateView(position, view, parent, data)
        return view
    }
}
