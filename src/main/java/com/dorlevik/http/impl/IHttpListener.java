/*
 * Callbacks for a plain request's result, error and completion.
 */
package com.dorlevik.http.impl;

import com.dorlevik.http.error.RsHttpError;

public interface IHttpListener {
    void onSuccess(RsNetworkResponse response);

    void onError(RsHttpError error);

    void onFinish();
}
