package com.dorlevik.rssdk.bean;

/**
 * Marks an object handed to a WebView with addJavascriptInterface; its @JavascriptInterface
 * methods are the ones the page may call.
 */
public interface RsJSTag {
}
