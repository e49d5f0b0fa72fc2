/*
 * Adds keys for passing a web page's URL and parameters to the keys inherited from the SDK class.
 */
package com.priletec.rsbaselib.utils;

public class EXTRA extends com.dorlevik.rssdk.utils.EXTRA {
    //web页面标识
    public static String WEB_PARAMS = "web_params";
    public static String WEB_URL = "web_url";
}
