/*
 * Base listener for uploads and downloads that ignores progress, so subclasses implement only
 * success, error and finish.
 */
package com.dorlevik.http.impl;

public abstract class HttpDownUploadImpl implements IHttpDownUploadListener {
    private static final String TAG = HttpDownUploadImpl.class.getSimpleName();

    @Override
    public void onProgress(long loaded, long total, String fileTag) {

    }
}
