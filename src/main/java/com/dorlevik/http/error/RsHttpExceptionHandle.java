/*
 * Maps failures to RsHttpError subtypes, either from an HTTP status code or from a thrown
 * exception. The status overload sends 4xx to RsConnectionError, 5xx to RsServerError and anything
 * else to the base type. The Throwable overload tests exception classes in turn, then a "Socket is
 * closed" message, and otherwise falls back to the base type.
 */
package com.dorlevik.http.error;

import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;

public class RsHttpExceptionHandle {
    /**
     * 异常的统一捕获处理
     */
    public static RsHttpError handleException(String errorMsg, int statusCode) {
        final RsHttpError httpError;
        // Both bounds are inclusive: 404 gives RsConnectionError, 503 gives RsServerError, and 302
        // or 600 gives a plain RsHttpError carrying that code.
        if (statusCode >= 400 && statusCode <= 499) {
            // 客户端错误，无法或无法完成该请求
            httpError = new RsConnectionError(errorMsg, statusCode);
        } else if (statusCode >= 500 && statusCode <= 599) {
            // 服务端错误，无法完成有效的请求
            httpError = new RsServerError(errorMsg, statusCode);
        } else {
            httpError = new RsHttpError(errorMsg, statusCode);
        }
        return httpError;
    }

    public static RsHttpError handleException(Throwable error) {
        RsHttpError httpError;
        // Class checks come before the message test, so the cancel mapping applies only to
        // exceptions of none of the listed types whose message equals "Socket is closed" ignoring
        // case; a null message never matches.
        if (error instanceof java.net.ConnectException) {
            // 网络连接异常，请检查您的网络
            httpError = new RsConnectionError(error);
        } else if (error instanceof ProtocolException) {
            // 网络连接异常，请检查您的网络
            httpError = new RsConnectionError(error);
        } else if (error instanceof javax.net.ssl.SSLHandshakeException) {
            // 认证证书失败
            httpError = new RsHttpError(error);
        } else if (error instanceof org.apache.http.conn.ConnectTimeoutException) {
            // 连接超时
            httpError = new RsTimeoutError(error);
        } else if (error instanceof java.net.SocketTimeoutException) {
            // Signals that a timeout has occurred on a socket read or accept.
            // 连接超时
            httpError = new RsTimeoutError(error);
        } else if (error instanceof java.net.UnknownHostException) {
            // 服务端UnknownHost
            httpError = new RsServerError(error);
        } else if ("Socket is closed".equalsIgnoreCase(error.getLocalizedMessage())) {
            // 请求取消
            httpError = new RsHttpCanceledError(error);
        } else {
            httpError = new RsHttpError(error);
        }
        return httpError;
    }
}
