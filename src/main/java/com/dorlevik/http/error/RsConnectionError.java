package com.dorlevik.http.error;

/**
 * Client-side failure: a 4xx status, or a connection that could not be made.
 */
public class RsConnectionError extends RsHttpError {

    public RsConnectionError(String message, int statusCode) {
        super(message, statusCode);
    }

    public RsConnectionError(Throwable cause) {
        super(cause);
    }
}
