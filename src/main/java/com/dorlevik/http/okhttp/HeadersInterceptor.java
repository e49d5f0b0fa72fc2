/*
 * OkHttp interceptor that adds every configured header to each outgoing request, joining a key's
 * several values into one header value separated by semicolons. It copies the request through
 * newBuilder, adds the headers, and passes the rebuilt request down the chain.
 */
package com.dorlevik.http.okhttp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeadersInterceptor implements Interceptor {
    private Map<String, ArrayList<String>> mHeaders;

    public HeadersInterceptor(Map<String, ArrayList<String>> headers) {
        mHeaders = headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder builder = original.newBuilder();
        // 设置请求头，多个值以";"拼接
        Map<String, ArrayList<String>> headers = mHeaders;
        for (String key : headers.keySet()) {
            List<String> header = headers.get(key);
            if (header != null && header.size() != 0) {
                StringBuilder newValue = new StringBuilder();
                for (String value : header) {
                    newValue.append(value).append(";");
                }
                // addHeader keeps any same-named header already on the request; values ["a","b"]
                // become "a;b" once the trailing ";" is cut off.
                builder.addHeader(key, newValue.substring(0, newValue.length() - 1));
            }
        }
        Request request = builder.build();
        return chain.proceed(request);
    }
}
