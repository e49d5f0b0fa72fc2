/*
 * Contract for the transport behind RSHttpClient: plain requests, uploads and downloads each
 * report through a listener, and running calls can be cancelled by tag or all at once.
 */
package com.dorlevik.http.impl;

public interface IHttpClient {
    /**
     * 发送网络请求
     */
    void request(HttpRequest httpRequest, IHttpListener networkHandler);

    /**
     * 文件上传
     */
    void upload(HttpRequest httpRequest, IHttpDownUploadListener listener);

    /**
     * 文件下载
     */
    void down(HttpRequest httpRequest, String filePath, IHttpDownUploadListener listener);

    /**
     * 根据tag停止请求
     */
    void cancelByTag(Object tag);

    /**
     * 停止所有的请求
     */
    void cancelAllRequest();
}
