/*
 * Callback pair that delivers image folders, first as a partial page and then as the complete
 * list.
 */
package com.priletec.rsbaselib.ui.imageselector

import com.dorlevik.rssdk.ui.imageselector.bean.RsFolder

/**
 * @description 图片处理回调
 */
interface ImageDataLoadedListener {
    fun onImageLoadedFirstPage(imageFolders: ArrayList<RsFolder>)
    fun onImageLoadFinished(allImageFolders: ArrayList<RsFolder>)
}
