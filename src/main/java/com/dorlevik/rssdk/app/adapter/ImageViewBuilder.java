/*
 * Image-loading helpers for builders: the instance overloads fill in a null listener and 0 width
 * and height. All paths end in two static methods that pass a URL string or a Uri to
 * RsImageLoader.loadImage.
 */
package com.dorlevik.rssdk.app.adapter;

import android.net.Uri;
import android.widget.ImageView;

import com.dorlevik.rssdk.utils.RsImageLoader;

/**
 * 单独项Title也可以使用此类
 */
public class ImageViewBuilder<T> extends RsViewBuilder<T> {
    
    protected void loadImage(ImageView view, String imageUrl) {
        loadImage(view, imageUrl, null);
    }
    
    protected void loadImage(ImageView view, String imageUrl, RsImageLoader.ImageLoaderListener listener) {
        loadImage(view, imageUrl, listener, 0, 0);
    }
    
    /**
     * Being static, this can be called without a builder instance; w and h reach RsImageLoader
     * unchanged.
     */
    protected static void loadImage(ImageView view, String url, RsImageLoader.ImageLoaderListener listener, int w, int h) {
        RsImageLoader.loadImage(view, url, listener, w, h);
    }
    
    protected void loadImage(ImageView view, Uri uri) {
        loadImage(view, uri, null);
    }
    
    protected void loadImage(ImageView view, Uri uri, RsImageLoader.ImageLoaderListener listener) {
        loadImage(view, uri, listener, 0, 0);
    }
    
    protected static void loadImage(ImageView view, Uri uri, RsImageLoader.ImageLoaderListener listener, int w, int h) {
        RsImageLoader.loadImage(view, uri, listener, w, h);
    }
    
}
