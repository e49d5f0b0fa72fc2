// Stand-in for Tencent X5 (TBS): the X5 cookie store, kept in a map of host to cookies by name.
package com.tencent.smtt.sdk;

import android.net.Uri;
import android.webkit.ValueCallback;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class CookieManager {
    private static final CookieManager INSTANCE = new CookieManager();

    /** host -> cookie name -> the whole "name=value; attr..." string. */
    private final Map<String, Map<String, String>> mCookies = new HashMap<>();
    private boolean mAccept = true;

    public static CookieManager getInstance() { return INSTANCE; }
    public synchronized void setAcceptCookie(boolean accept) { mAccept = accept; }

    public synchronized void setCookie(String url, String value) {
        if (!mAccept || url == null || value == null) return;
        String host = Uri.parse(url).getHost();
        String name = value.split(";", 2)[0].split("=", 2)[0].trim();
        mCookies.computeIfAbsent(host == null ? url : host, k -> new LinkedHashMap<>()).put(name, value);
    }

    /** Session cookies are those without an expires or max-age attribute. */
    public synchronized void removeSessionCookie() {
        for (Map<String, String> byName : mCookies.values()) {
            byName.values().removeIf(c -> {
                String lower = c.toLowerCase(Locale.ROOT);
                return !lower.contains("expires=") && !lower.contains("max-age=");
            });
        }
    }

    public void removeSessionCookies(ValueCallback<Boolean> callback) {
        removeSessionCookie();
        if (callback != null) callback.onReceiveValue(true);
    }

    /** Nothing to write out: the map is the store. */
    public void flush() { }
}
