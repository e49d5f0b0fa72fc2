/*
 * Holds response status constants: success as 200 in int and string form, and result flags "1" and
 * "0".
 */
package com.priletec.rsbaselib.http;

/**
 * 网络请求状态
 */
public class MHttpState {

    /**
     * 请求成功
     */
    public static final int SUCCESS_CODE = 200;

    /**
     * 请求成功
     */
    public static final String SUCCESS_CODE_STR = "200";

    /***
     * 返回成功
     */
    public static final String SUCCESS = "1";

    /***
     * 返回失败
     */
    public static final String ERROR = "0";

    public static final int ERROR_PWD_CODE = -98;
}
