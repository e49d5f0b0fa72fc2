// Stand-in for Tencent X5 (TBS): browser-kernel settings have no effect; the app's web views use the system WebView.
package com.tencent.smtt.sdk;

import java.util.Map;

public class QbSdk {
    public static void initTbsSettings(Map<String, Object> settings) { }
}
