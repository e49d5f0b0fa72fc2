// Stand-in for Umeng analytics: error reports go nowhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void reportError(Context context, String error) { }
    public static void reportError(Context context, Throwable error) { }
}
