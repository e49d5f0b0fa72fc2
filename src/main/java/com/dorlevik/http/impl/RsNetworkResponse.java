/*
 * Holds a completed response's status code, raw body bytes and headers, with the originating
 * request attachable afterward. The shorter constructors assume status 200, and the one-argument
 * form also uses an empty immutable header map.
 */
package com.dorlevik.http.impl;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class RsNetworkResponse implements Serializable {
    public final int statusCode;

    public final byte[] data;

    public final Map<String, List<String>> headers;

    private HttpRequest mHttpRequest;

    public RsNetworkResponse(byte[] data) {
        this(HttpURLConnection.HTTP_OK, data, Collections.emptyMap());
    }

    public RsNetworkResponse(byte[] data, Map<String, List<String>> headers) {
        this(HttpURLConnection.HTTP_OK, data, headers);
    }

    public RsNetworkResponse(int statusCode, byte[] data,
                             Map<String, List<String>> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }

    public HttpRequest getHttpRequest() {
        return mHttpRequest;
    }

    public void setHttpRequest(HttpRequest httpRequest) {
        this.mHttpRequest = httpRequest;
    }

    public String getDataStr() {
        // Decodes with the platform default charset, as toString does; a null body makes both
        // throw NullPointerException.
        return new String(this.data);
    }

    @Override
    public String toString() {
        return "RsNetworkResponse{" +
                "statusCode=" + statusCode +
                ", data=" + new String(data) +
                ", headers=" + headers +
                '}';
    }

}
