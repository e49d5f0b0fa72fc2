package com.dorlevik.rssdk.ui.imageselector

/**
 * 描述: 图片选择callback
 */
interface ImageSelectorCallback {
    /**
     * 选中图片
     */
    fun onImageSelected(path: String?)

    /**
     * 取消选中图片
     */
    fun onImageUnselected(path: String?)

    /**
     * 点击相机
     */
    fun onCameraSelected()
}
