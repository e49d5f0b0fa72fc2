/*
 * Turns an RsFolder into a list row. onCreateView only inflates the row layout. onUpdateView fills
 * it with the folder name, its image count, a selected marker and the cover image, all read from
 * the RsFolder.
 */
package com.dorlevik.rssdk.ui.imageselector.builder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dorlevik.rssdk.R
import com.dorlevik.rssdk.app.adapter.ImageViewBuilder
import com.dorlevik.rssdk.ui.imageselector.bean.RsFolder

class RsImageFolderBuilder : ImageViewBuilder<RsFolder>() {
    override fun onCreateView(inflater: LayoutInflater, position: Int, convertView: View?, parent: ViewGroup, data: RsFolder): View {
        // A new row is inflated on every call, and convertView is not reused here.
        val view = inflater.inflate(R.layout.rs_image_selector_folder_item_layout, parent, false)
        return view
    }

    override fun onUpdateView(position: Int, convertView: View, parent: ViewGroup, data: RsFolder) {
        val coverImg: ImageView = convertView.findViewById(R.id.rs_image_selector_folder_cover_img) as ImageView
        val nameTv: TextView = convertView.findViewById(R.id.rs_image_selector_folder_name_tv) as TextView
        val countTv: TextView = convertView.findViewById(R.id.rs_image_selector_folder_count_tv) as TextView
        val indicatorImg: ImageView = convertView.findViewById(R.id.rs_image_selector_folder_indicator_img) as ImageView

        nameTv.text = data.name
        // Twelve images give "(12)". A null images list passes null to %d, which formats as
        // "(null)".
        countTv.text = String.format("(%d)", data.images?.size)
        // GONE hides the marker without keeping its space in the row.
        if (data.selected) {
            indicatorImg.setVisibility(View.VISIBLE)
        } else {
            indicatorImg.setVisibility(View.GONE)
        }
        // The uri is null when the folder has no cover.
        loadImage(coverImg, data.cover?.uri)
    }
}
