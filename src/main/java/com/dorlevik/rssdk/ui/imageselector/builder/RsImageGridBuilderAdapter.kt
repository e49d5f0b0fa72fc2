/*
 * Grid adapter for RsImage thumbnails, with an optional camera cell at position 0. getCount,
 * getItemViewType, getViewTypeCount and the index shift in getView all depend on isShowCamera, so
 * a change to one must match the others. The cell width is worked out once, from the screen width,
 * when the adapter is built.
 */
package com.dorlevik.rssdk.ui.imageselector.builder

import android.content.Context
import android.graphics.Point
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import com.dorlevik.rssdk.R
import com.dorlevik.rssdk.app.adapter.AbsBaseAdapter
import com.dorlevik.rssdk.ui.imageselector.bean.RsImage
import com.dorlevik.rssdk.utils.PublicUtils
import com.dorlevik.rssdk.utils.RsImageLoader

class RsImageGridBuilderAdapter(inflater: LayoutInflater, context: Context,  isShowCamera: Boolean) : AbsBaseAdapter<RsImage>(inflater) {

    private val isShowCamera: Boolean
    private val mGridWidth: Int

    init {
        this.isShowCamera = isShowCamera
        val mWindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        mWindowManager.defaultDisplay.getSize(size)
        // 4列, 列间距2dp
        mGridWidth = (size.x - PublicUtils.dip2px(context, 2) * 3) / 4
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Type 1 is only used at position 0, and only when the camera cell is shown.
        if (1 == getItemViewType(position)) {    //第一个并且显示相机
            // A recycled view is returned as it is. The separate view type means only a camera
            // layout comes back here.
            return convertView ?: mInflater.inflate(R.layout.rs_image_selector_image_item_camera_layout, parent, false)
        } else {
            var convertView = convertView
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.rs_image_selector_image_item_layout, parent, false)
            }
            // The camera cell takes position 0, so grid position 3 shows data item 2.
            val mImage = getItem(if (isShowCamera) (position - 1) else position)

            val imgIv: ImageView = convertView!!.findViewById(R.id.rs_image_selector_item_image)
            val indicatorImg = convertView.findViewById(R.id.rs_image_selector_item_indicator) as ImageView
            val maskIv = convertView.findViewById(R.id.rs_image_selector_item_mask) as View
            // Both branches set the mask and the indicator, because a recycled cell still shows
            // the previous image's state.
            if (mImage.selected) {
                maskIv.visibility = View.VISIBLE
                indicatorImg.setImageResource(R.drawable.rs_image_selector_selected_bg)
            } else {
                maskIv.visibility = View.GONE
                indicatorImg.setImageResource(R.drawable.rs_image_selector_unselected_bg)
            }

            // Requests the image sized to a square cell of the computed width.
            RsImageLoader.loadImage(imgIv,mImage.uri,null,mGridWidth,mGridWidth)

            return convertView
        }
    }

    override fun getCount(): Int {
        // One extra cell for the camera.
        return super.getCount() + getOtherViewItemCount()
    }

    override fun getItemViewType(position: Int): Int {
        return if (isShowCamera && position == 0) 1 else 0
    }

    private fun getOtherViewItemCount(): Int {
        return if (isShowCamera) 1 else 0
    }

    override fun getViewTypeCount(): Int {
        // Two types keep the camera layout and the image layout from being recycled into each
        // other's slots.
        return if (isShowCamera) 2 else 1
    }
}
