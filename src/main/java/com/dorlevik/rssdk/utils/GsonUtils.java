/*
 * Checks strings for JSON validity with org.json and converts between JSON and objects through one
 * shared Gson instance, returning null instead of throwing on bad input.
 */
package com.dorlevik.rssdk.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dorlevik.log.RsLog;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gson 转换工具类
 */
public class GsonUtils {
    private static Gson gson = new Gson();

    /**是否是JSON
     * 通过new JSONObject() 或 new JSONArray() 来判断是否是可以用的JSON
     */
    public static boolean isJson(String json) {
        // Null or empty input returns false without logging. Other input is tried as an object,
        // then as an array, and fails only when both do: "[1,2]" fails JSONObject but passes
        // JSONArray, giving true.
        boolean b = !TextUtils.isEmpty(json);
        if (b) {
            try {
                new JSONObject(json);
            } catch (Exception e) {
                try {
                    new JSONArray(json);
                } catch (Exception e2) {
                    RsLog.e("It is not a json.");
                    return false;
                }
            }
        }
        return b;
    }

    /**
     * This overload is chosen for a String argument: valid JSON comes back unchanged instead of
     * being serialized as a quoted string.
     */
    public static String toJson(String json) {
        if (!isJson(json))
            return null;
        return json;
    }

    public static String toJson(Object object) {
        if (object == null) return null;
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        try {
            if (!isJson(json))
                return null;
            return gson.fromJson(json, classOfT);
        } catch (Exception e) {
            RsLog.e("from json is error.");
            return null;
        }
    }

    //按 Type 解析，可用于泛型类型
    public static <T> T fromJson(String json, Type type) {
        try {
            if (!isJson(json))
                return null;
            return gson.fromJson(json, type);
        } catch (Exception e) {
            RsLog.e("from json is error.");
            return null;
        }
    }
}
