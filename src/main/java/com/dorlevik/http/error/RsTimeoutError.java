package com.dorlevik.http.error;

/**
 * Connect or read timeout.
 */
public class RsTimeoutError extends RsHttpError {

    public RsTimeoutError(Throwable cause) {
        super(cause);
    }
}
