/*
 * The leading zeros make these octal literals, so 0010 is 8, 0020 is 16, 0100 is 64 and 0200 is
 * 128; each non-zero code is a distinct power of two.
 */
package com.dorlevik.http.utils;

/**
 * HTTP相关请求常量
 */
public class RsHttpStatusCode {

     public static final int UNKNOW_ERROR = 0000;
     //认证 失败
     public static final int AUTHFAILURE_ERROR = 0002;
     //网络不可用
     public static final int NETWORK_ERROR = 0004;
     //无链接
     public static final int NOCONNECT_ERROR = 0010;
     //解析异常
     public static final int PARSE_ERROR = 0020;
     //服务器相应异常
     public static final int SERVER_ERROR = 0040;
     //重定向
     public static final int REDIRECT_ERROR = 0100;
     //链接超时
     public static final int TIMEOUT_ERROR = 0200;

}
