// Stand-in for Tencent TPNS push: settings and tokens; the vendor ("other") push token is made from the vendor app id given.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

public class XGPushConfig {
    static String sToken;
    private static boolean sOtherPush;
    private static String sMiAppId;
    private static String sOppoAppId;

    public static void enableDebug(Context context, boolean debug) { }
    public static void enableOtherPush(Context context, boolean enable) { sOtherPush = enable; }
    public static void setMiPushAppId(Context context, String appId) { sMiAppId = appId; }
    public static void setMiPushAppKey(Context context, String appKey) { }
    public static void setOppoPushAppId(Context context, String appId) { sOppoAppId = appId; }
    public static void setOppoPushAppKey(Context context, String appKey) { }

    /** The TPNS token, or null before registerPush succeeds. */
    public static String getToken(Context context) { return sToken; }

    /** "xiaomi" or "oppo" when vendor push is on and that vendor's app id was set, else null. */
    public static String getOtherPushType(Context context) {
        if (!sOtherPush || sToken == null) return null;
        return sMiAppId != null ? "xiaomi" : sOppoAppId != null ? "oppo" : null;
    }

    public static String getOtherPushToken(Context context) {
        String type = getOtherPushType(context);
        if (type == null) return null;
        String appId = "xiaomi".equals(type) ? sMiAppId : sOppoAppId;
        return UUID.nameUUIDFromBytes((type + ":" + appId + ":" + context.getPackageName()).getBytes()).toString();
    }
}
