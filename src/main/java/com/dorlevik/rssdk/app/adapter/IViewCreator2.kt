/*
 * Contract for building one adapter row and binding its item data.
 */
package com.dorlevik.rssdk.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

interface IViewCreator2<T> {
    fun onCreateView(inflater: LayoutInflater, position: Int, convertView: View?, parent: ViewGroup, data: T): View
    /**
     * Runs for every row, recycled ones included.
     */
    fun onUpdateView(position: Int, convertView: View, parent: ViewGroup, data: T)
}
