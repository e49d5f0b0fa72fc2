/*
 * RVViewBuilder with image-loading helpers: the instance overloads default to no listener and 0
 * width and height. Both reach a static method that passes everything on to
 * RsImageLoader.loadImage.
 */
package com.dorlevik.rssdk.app.adapter;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlevik.rssdk.utils.RsImageLoader;

/**
 * <p>加载网络图片的ViewHolder(简化ViewHolder操作)</p>
 * <br/>
 *
 * @param <T>
 * @param <V>
 */
public class RVImageViewBuilder<T, V extends RecyclerView.ViewHolder> extends RVViewBuilder<T, V> {
    
    /**
     * 默认支持加载图片方式
     *
     * @param view
     * @param imgUrl
     */
    protected void loadImage(final ImageView view, final String imgUrl) {
        loadImage(view, imgUrl, null);
    }
    
    /**
     * 实现支持加载图片方法,需要注意回调方法线程问题
     *
     * @param view
     * @param imgUrl
     * @param imageLoadListener
     */
    protected void loadImage(final ImageView view, final String imgUrl, final RsImageLoader.ImageLoaderListener imageLoadListener) {
        loadImage(view, imgUrl, imageLoadListener, 0, 0);
    }
    
    /**
     * Static, so it can be used without a builder instance; w and h are passed on unchanged, and
     * RsImageLoader decides what 0 means.
     */
    protected static void loadImage(final ImageView view, final String imgUrl, final RsImageLoader.ImageLoaderListener imageLoadListener, final int w, final int h) {
        RsImageLoader.loadImage(view, imgUrl, imageLoadListener, w, h);
    }
}
