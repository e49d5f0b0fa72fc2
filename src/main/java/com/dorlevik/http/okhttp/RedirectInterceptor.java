/*
 * Follows a single redirect for codes 300, 301, 302, 303 and 307 by resolving the Location header
 * against the response's request URL and sending the rebuilt request down the chain. The second
 * response is returned as it is, even if it is itself a redirect.
 */
package com.dorlevik.http.okhttp;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RedirectInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        switch (response.code()) {
            case 300:
            case 301:
            case 302:
            case 303:
            case 307: {
                String location = response.header("Location");
                // A missing Location, or one that does not resolve to an http or https URL, leaves
                // the original response untouched.
                if (location == null) return response;
                HttpUrl url = response.request().url().resolve(location);
                if (url == null) return response;

                // The new request keeps the original method, headers and body for every listed
                // code, except that 303 switches to GET without a body.
                Request.Builder builder = request.newBuilder().url(url);
                // A HEAD request stays HEAD on 303, since a HEAD reply has no body to fetch.
                if (response.code() == 303 && !"HEAD".equals(request.method())) builder.get();
                request = builder.build();
                // The first response is closed before the second proceed so its connection is
                // released.
                response.close();
                response = chain.proceed(request);
                break;
            }
        }
        return response;
    }
}
