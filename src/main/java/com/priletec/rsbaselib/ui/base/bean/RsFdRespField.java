package com.priletec.rsbaselib.ui.base.bean;

/**
 * @desc: FastDev 接口返回体，业务数据在 data 字段
 */
public class RsFdRespField<T> {
    private T data;

    public T getData() {
        return data;
    }
}
