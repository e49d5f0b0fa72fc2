/*
 * Loads images through Glide, always decoded as bitmaps except in the resource-id overload. The
 * view overloads build a RequestBuilder<Bitmap> and pass it to load, which adds the size override
 * and adapts ImageLoaderListener into a Glide RequestListener. The Context overload loads into a
 * CustomTarget and reports only to the listener, and the resource-id overload goes straight into
 * the view with no listener. Glide.with binds each request to the lifecycle of the view or context
 * given.
 */
package com.dorlevik.rssdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

/**
 * Image loading over Glide. Callbacks arrive on the main thread.
 */
public class RsImageLoader {

    /**
     * Load result callback. Returning true means the listener has handled the result itself, so the
     * image view is left untouched.
     */
    public interface ImageLoaderListener {
        boolean onLoadingComplete(Bitmap bitmap);

        /**
         * From the view overloads e is Glide's GlideException; from the Context overload it is
         * always null.
         */
        boolean onLoadingFailed(Exception e);
    }

    private RsImageLoader() {
    }

    /**
     * Loads url into imageView; width and height above 0 set the decoded size.
     */
    public static void loadImage(ImageView imageView, String url, ImageLoaderListener listener, int width, int height) {
        load(imageView, Glide.with(imageView).asBitmap().load(url), listener, width, height);
    }

    public static void loadImage(ImageView imageView, Uri uri, ImageLoaderListener listener, int width, int height) {
        load(imageView, Glide.with(imageView).asBitmap().load(uri), listener, width, height);
    }

    /**
     * Loads url into imageView, showing placeholderId while loading and errorId on failure (0 for none).
     */
    public static void loadImage(ImageView imageView, String url, int placeholderId, int errorId, ImageLoaderListener listener) {
        RequestBuilder<Bitmap> request = Glide.with(imageView).asBitmap().load(url);
        if (0 != placeholderId) {
            request = request.placeholder(placeholderId);
        }
        if (0 != errorId) {
            request = request.error(errorId);
        }
        // Passing 0, 0 skips the override, so Glide sizes the bitmap to the view.
        load(imageView, request, listener, 0, 0);
    }

    public static void loadImage(ImageView imageView, int resId) {
        // No asBitmap here, so Glide loads its default Drawable, and there is no listener.
        Glide.with(imageView).load(resId).into(imageView);
    }

    /**
     * Loads url as a bitmap without a view; the result goes to the listener only.
     */
    public static void loadImage(Context context, String url, final ImageLoaderListener listener) {
        // A null context returns at once; the listener is never called.
        if (null == context) {
            return;
        }
        // A view-less target: the listener's return values are ignored, as there is no view for
        // Glide to fill.
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (null != listener) {
                    listener.onLoadingComplete(resource);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (null != listener) {
                    // Glide hands over only the error drawable here, so there is no exception to
                    // pass on.
                    listener.onLoadingFailed(null);
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    private static void load(ImageView imageView, RequestBuilder<Bitmap> request, final ImageLoaderListener listener, int width, int height) {
        // Both sizes must be positive; for example 200 by 0 keeps the view's own size.
        if (width > 0 && height > 0) {
            request = request.override(width, height);
        }
        if (null != listener) {
            request = request.listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    // Returning true stops Glide from putting its error image into the view.
                    return listener.onLoadingFailed(e);
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning true stops Glide from setting the bitmap on the view.
                    return listener.onLoadingComplete(resource);
                }
            });
        }
        // into(imageView) also cancels any earlier Glide request still pending on the same view.
        request.into(imageView);
    }
}
