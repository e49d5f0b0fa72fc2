package com.priletec.redvoice.module.mvc;

import com.dorlevik.http.error.RsHttpError;

/**
 * @Summary: 控制层基类接口，当接口做网络请求时，预定义几个常用操作
 *
 */
public interface ICommonControl {

    /**
     * 通用 开始http请求
     */
    void startHttpRequest();

    /**
     * 通用 取消http请求
     */
    void stopHttpRequest();

    /**
     * 通用 http请求成功
     * @param result http response
     */
    void onSuccess(String result);

    /**
     * 通用 http请求失败
     * @param rsHttpError http error
     */
    void onError(RsHttpError rsHttpError);
}
