package com.dorlevik.http.error;

/**
 * The request was cancelled while its socket was in use.
 */
public class RsHttpCanceledError extends RsHttpError {

    public RsHttpCanceledError(Throwable cause) {
        super(cause);
    }
}
