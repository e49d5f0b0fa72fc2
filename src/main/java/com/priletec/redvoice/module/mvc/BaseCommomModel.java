/*
 * Bridges the controller layer to the HTTP client. httpRequest sends the builder through
 * MHttpClient with this object as listener, and the onSuccess and onError callbacks are forwarded
 * unchanged to the ICommonControl given at construction, which must not be null when a response
 * arrives.
 */
package com.priletec.redvoice.module.mvc;

import android.content.Context;

import com.priletec.redvoice.http.MHttpClient;
import com.priletec.rsbaselib.http.IHttpRespListener;
import com.dorlevik.http.error.RsHttpError;
import com.dorlevik.http.impl.HttpRequest;

public class BaseCommomModel implements ICommomModel, IHttpRespListener {

    private Context mContext = null;
    private ICommonControl mController = null;

    private String mHttpTag = null;

    public BaseCommomModel(Context context, ICommonControl controller) {
        mContext = context;
        mController = controller;
    }

    @Override
    public void httpRequest(HttpRequest.Builder builder) {
        MHttpClient.request(mContext, builder, this);
    }

    @Override
    public void httpCancel() {

    }

    @Override
    public void onSuccess(String response) {
        mController.onSuccess(response);
    }

    @Override
    public void onError(RsHttpError errorMsg) {
        mController.onError(errorMsg);
    }
}
