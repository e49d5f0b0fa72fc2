/*
 * Every overload ends in one of two calls to RsImageLoader. The listener forms run the URL through
 * splicingWODownUrl and pass a width and height. The placeholder forms run it through
 * splicingVWDownUrl and pass default and error image ids.
 */
package com.priletec.rsbaselib.utils

import android.widget.ImageView
import com.dorlevik.rssdk.utils.RsImageLoader

class EHRImageLoader {
    companion object {

        fun loadImage(imageView: ImageView, picUrl: String?) {
            loadImage(imageView, picUrl, null)
        }

        fun loadImage(imageView: ImageView, picUrl: String?, listener: RsImageLoader.ImageLoaderListener?) {
            // With no size given, width and height are passed as 0.
            loadImage(imageView, picUrl, listener, 0, 0)
        }

        fun loadImage(imageView: ImageView, picUrl: String?, listener: RsImageLoader.ImageLoaderListener?, width: Int, height: Int) {
            val url: String = UrlSplicingUtils.splicingWODownUrl(picUrl)
            RsImageLoader.loadImage(imageView, url, listener, width, height)
        }

        fun loadImage(imageView: ImageView, url: String?, defaultId: Int) {
            // One resource id serves as both the placeholder and the error image.
            loadImage(imageView, url, defaultId, defaultId)
        }

        fun loadImage(imageView: ImageView, url: String?, defaultId: Int, errorId: Int) {
            loadImage(imageView, url, defaultId, errorId, null)
        }

        fun loadImage(imageView: ImageView, picUrl: String?, defaultId: Int, errorId: Int, listener: RsImageLoader.ImageLoaderListener?) {
            val url: String = UrlSplicingUtils.splicingVWDownUrl(picUrl)
            RsImageLoader.loadImage(imageView, url, defaultId, errorId, listener)
        }
    }
}
