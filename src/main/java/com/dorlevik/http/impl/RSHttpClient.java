/*
 * Process-wide facade that forwards each call to one IHttpClient, defaulting to OkHttpClientImpl's
 * instance. An exception thrown while request, upload or down runs is wrapped in an RsHttpError
 * and delivered as onError then onFinish, so callers see it through the listener. Cancellation
 * passes straight through.
 */
package com.dorlevik.http.impl;

import android.content.Context;

import com.dorlevik.http.error.RsHttpError;
import com.dorlevik.http.okhttp.OkHttpClientImpl;

public class RSHttpClient implements IHttpClient {
    /**
     * Static and set only by the constructor, which runs once because of the singleton guard.
     */
    private static IHttpClient mHttpClient;

    private RSHttpClient(Context context, IHttpClient httpClient) {
        if (httpClient == null) {
            mHttpClient = OkHttpClientImpl.getInstance();
        } else {
            mHttpClient = httpClient;
        }
    }

    private final static int[] LOCK = new int[0];
    private static RSHttpClient INSTANCE;

    /**
     * Double-checked creation: only the first call's arguments count, so a different httpClient
     * passed later is ignored and the existing instance is returned.
     */
    public static RSHttpClient getInstance(Context context, IHttpClient httpClient) {
        if (INSTANCE == null) {
            synchronized (LOCK) {
                if (INSTANCE == null) {
                    INSTANCE = new RSHttpClient(context, httpClient);
                }
            }
        }
        return INSTANCE;
    }

    public static RSHttpClient getInstance(Context context) {
        return getInstance(context, OkHttpClientImpl.getInstance());
    }

    /**
     * 最大空闲长连接
     *
     * @param maxIdle max
     */
    public void setConnectionPoolMaxIdle(int maxIdle) {
        // Uses 5 as the keep-alive duration; both overloads cast the delegate to OkHttpClientImpl,
        // so with any other IHttpClient they throw ClassCastException.
        setConnectionPoolMaxIdle(maxIdle, 5L);
    }

    /**
     * 最大空闲长连接
     *
     * @param maxIdle           max
     * @param keepAliveDuration keepAliveDuration
     */
    public void setConnectionPoolMaxIdle(int maxIdle, long keepAliveDuration) {
        ((OkHttpClientImpl) mHttpClient).setConnectionPoolMaxIdle(maxIdle, keepAliveDuration);
    }

    @Override
    public void request(HttpRequest httpRequest, IHttpListener networkHandler) {
        try {
            mHttpClient.request(httpRequest, networkHandler);
        } catch (Exception e) {
            networkHandler.onError(new RsHttpError(e));
            networkHandler.onFinish();
        }
    }

    @Override
    public void upload(HttpRequest httpRequest, IHttpDownUploadListener listener) {
        try {
            mHttpClient.upload(httpRequest, listener);
        } catch (Exception e) {
            listener.onError(new RsHttpError(e));
            listener.onFinish();
        }
    }

    @Override
    public void down(HttpRequest httpRequest, String filePath, IHttpDownUploadListener listener) {
        try {
            mHttpClient.down(httpRequest, filePath, listener);
        } catch (Exception e) {
            listener.onError(new RsHttpError(e));
            listener.onFinish();
        }
    }

    @Override
    public void cancelByTag(Object tag) {
        mHttpClient.cancelByTag(tag);
    }

    @Override
    public void cancelAllRequest() {
        mHttpClient.cancelAllRequest();
    }
}
