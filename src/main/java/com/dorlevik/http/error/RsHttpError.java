/*
 * Carries a failed request's outcome: a numeric status code (default -1), a string status (default
 * "-1"), a message taken from the constructor text or the cause's message, and the failed request
 * if one is attached afterward. getMsgStr falls back to toString when the message is empty.
 */
package com.dorlevik.http.error;

import android.text.TextUtils;

import com.dorlevik.http.impl.HttpRequest;

public class RsHttpError extends Exception {
    public int statusCode = -1;

    /**
     * 错误的status，例如"0"、"1"、"900"。默认为"-1"
     */
    public String status = "-1";

    /**
     * 错误提示语
     */
    private String msg = "";

    public RsHttpError(String message) {
        super(message);
        msg = message;
    }

    public RsHttpError(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
        msg = message;
    }

    public RsHttpError(Throwable cause) {
        super(cause);
        msg = cause.getMessage();
    }

    public RsHttpError(Throwable cause, int statusCode) {
        super(cause);
        this.statusCode = statusCode;
        msg = cause.getMessage();
    }

    public String getMsg() {
        return this.msg;
    }

    /**
     * 获取错误提示语
     */
    public String getMsgStr() {
        // A Throwable constructor whose cause has a null message leaves msg null;
        // TextUtils.isEmpty treats that as empty, so toString is returned instead.
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        } else {
            return this.toString();
        }
    }

    private HttpRequest mHttpRequest;

    public HttpRequest getHttpRequest() {
        return mHttpRequest;
    }

    public void setHttpRequest(HttpRequest httpRequest) {
        this.mHttpRequest = httpRequest;
    }

    @Override
    public String toString() {
        String exceptionStr = getLocalizedMessage();
        return "RsHttpError{" + "statusCode=" + statusCode +
                ", status=" + status + ", " + "msg=" + msg +
                (exceptionStr != null ? ", " + exceptionStr : "") +
                '}';
    }
}
