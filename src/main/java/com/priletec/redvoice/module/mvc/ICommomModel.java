package com.priletec.redvoice.module.mvc;

import com.dorlevik.http.impl.HttpRequest;

/**
 * @Summary: 通用网络请求接口
 *
 */
public interface ICommomModel {

    /**
     * 开始http请求
     */
    void httpRequest(HttpRequest.Builder builder);

    /**
     * 取消http请求
     */
    void httpCancel();
}
