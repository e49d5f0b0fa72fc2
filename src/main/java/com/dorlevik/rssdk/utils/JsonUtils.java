package com.dorlevik.rssdk.utils;

import android.text.TextUtils;

import com.dorlevik.log.RsLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject helpers that never throw.
 */
public class JsonUtils {

    protected JsonUtils() {
    }

    /**
     * Parses a JSON object string. A null, empty or malformed string gives an empty JSONObject,
     * never null.
     */
    public static JSONObject toJson(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                return new JSONObject(jsonStr);
            } catch (JSONException e) {
                RsLog.w("JsonUtils.toJson: not a JSON object.", e);
            }
        }
        return new JSONObject();
    }

    /**
     * Puts key/value into json; a failure (null key, NaN) is logged and skipped.
     */
    public static void optPut(JSONObject json, String key, Object value) {
        if (null == json) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            RsLog.w("JsonUtils.optPut: " + key, e);
        }
    }
}
