package com.priletec.rsbaselib.http;

/**
 * Http 请求工具类
 */
public interface MHttpUtils {

}
