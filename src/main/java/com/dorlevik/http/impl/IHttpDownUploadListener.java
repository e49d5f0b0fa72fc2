/*
 * Callbacks for an upload or download: per-file-tag progress, success or error, and finish.
 */
package com.dorlevik.http.impl;

import com.dorlevik.http.error.RsHttpError;

public interface IHttpDownUploadListener {


    void onProgress(long loaded, long total, String fileTag);

    void onSuccess(RsNetworkResponse response);

    void onError(RsHttpError httpError);

    void onFinish();
}
