// Stand-in for Tencent TUICore's debug UserSig generator: an unsigned ticket naming the user and its lifetime (the stand-in IM accepts any non-empty sig).
package com.tencent.qcloud.tuicore.util;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class GenerateUserSig {
    private static final long EXPIRE_SECONDS = 7 * 24 * 3600;

    public static String genUserSig(String userId) {
        try {
            String json = new JSONObject()
                    .put("TLS.identifier", userId)
                    .put("TLS.time", System.currentTimeMillis() / 1000)
                    .put("TLS.expire", EXPIRE_SECONDS)
                    .toString();
            return Base64.encodeToString(json.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
