package com.dorlevik.http.error;

/**
 * Server-side failure: a 5xx status, or an unknown host.
 */
public class RsServerError extends RsHttpError {

    public RsServerError(String message, int statusCode) {
        super(message, statusCode);
    }

    public RsServerError(Throwable cause) {
        super(cause);
    }
}
