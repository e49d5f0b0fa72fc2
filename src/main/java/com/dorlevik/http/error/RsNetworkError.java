/*
 * Exception for an unavailable network; it only carries a cause.
 */
package com.dorlevik.http.error;

/**
 * Network unavailable.
 */
public class RsNetworkError extends RsHttpError {

    public RsNetworkError(Throwable cause) {
        super(cause);
    }
}
