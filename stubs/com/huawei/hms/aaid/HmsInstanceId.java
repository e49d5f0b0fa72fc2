// Stand-in for Huawei HMS push: hands out a push token made from the app id, scope and package.
package com.huawei.hms.aaid;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class HmsInstanceId {
    private static final Map<String, String> TOKENS = new HashMap<>();

    private final Context mContext;

    private HmsInstanceId(Context context) { mContext = context; }
    public static HmsInstanceId getInstance(Context context) { return new HmsInstanceId(context); }

    /** Returns the same token for the same app id and scope until it is deleted. */
    public String getToken(String appId, String scope) {
        synchronized (TOKENS) {
            String key = appId + "/" + scope;
            String token = TOKENS.get(key);
            if (token == null) {
                token = UUID.nameUUIDFromBytes(("hms:" + key + ":" + mContext.getPackageName() + ":" + System.nanoTime()).getBytes()).toString().replace("-", "");
                TOKENS.put(key, token);
            }
            return token;
        }
    }

    public void deleteToken(String appId, String scope) {
        synchronized (TOKENS) {
            TOKENS.remove(appId + "/" + scope);
        }
    }
}
