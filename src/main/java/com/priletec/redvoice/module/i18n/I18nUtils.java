/*
 * Looks up user-facing text for a code within one of three groups (system messages, first-level
 * titles and menus), falling back to Android string resources. Every public method goes through
 * getLocaleString, which returns the code it receives unchanged, so a lookup never yields a
 * translation and the resource or default text wins. The message and resource-id methods catch
 * every exception and return an empty string instead.
 */
package com.priletec.redvoice.module.i18n;

import android.text.TextUtils;

import com.priletec.rsbaselib.utils.AppContext;

import org.json.JSONObject;

public class I18nUtils {
    /** --- i18n分组 - 系统消息类型 --- */
    private static final String I18N_TYPE_MSG = "MOB_MSG";
    /** --- i18n分组 - 一级菜单标题类型 --- */
    private static final String I18N_TYPE_TITLE = "MOB_TITLE";
    /** --- i18n分组 - 菜单类型 --- */
    private static final String I18N_TYPE_MENU = "MOB_MENU";

    /** ---------- 解析系统消息文本 --------------- **/
    public static String getMsgString(String defaultMsg, String code) {
        try {
            // getLocaleString hands back the code itself, so msg.equals(code) holds and defaultMsg
            // is returned; e.g. ("Download failed", "mob_msg_0039") gives "Download failed". A
            // null code makes equals throw, and the catch turns that into "".
            String msg = getLocaleString(code, I18N_TYPE_MSG);
            return msg.equals(code) ? defaultMsg : msg;
        } catch (Exception e) {
        }
        return "";
    }

    /** ---------- 解析系统消息文本 --------------- **/
    public static String getMsgString(int stringInt, String code) {
        try {
            String msg = getLocaleString(code, I18N_TYPE_MSG);
            return msg.equals(code) ? AppContext.getInstance().getApplicationContext().getString(stringInt) : msg;
        } catch (Exception e) {
        }
        return "";
    }

    /** ---------- 解析系统消息文本 --------------- **/
    public static String getMsgString(int stringInt, String code, Object... formatArgs) {
        try {
            String msg = getLocaleString(code, I18N_TYPE_MSG);
            // Both branches apply formatArgs: the resource path through getString(int, Object...),
            // the lookup path through String.format. A missing resource or a bad format spec ends
            // in the catch and yields "".
            return msg.equals(code) ? AppContext.getInstance().getApplicationContext().getString(stringInt, formatArgs)
                    : String.format(msg, formatArgs);
        } catch (Exception e) {
        }
        return "";
    }

    /** ---------- res_string  --------------- **/
    public static String getString(int stringInt) {
        try {
            String key = AppContext.getInstance().getApplicationContext().getString(stringInt);
            return I18nUtils.getString(key);
        } catch (Exception e) {
        }
        return "";
    }

    /** ---------- res_string  --------------- **/
    public static String getString(int stringInt, Object... formatArgs) {
        try {
            // The formatted resource text itself becomes the lookup key, so the arguments are
            // filled in before the group lookup.
            String key = AppContext.getInstance().getApplicationContext().getString(stringInt, formatArgs);
            return I18nUtils.getString(key);
        } catch (Exception e) {
        }
        return "";
    }

    public static String getString(String code) {
        return getLocaleString(code, I18N_TYPE_TITLE);
    }

    public static String getMenuString(String code) {
        return getLocaleString(code, I18N_TYPE_MENU);
    }

    private static String getValue(JSONObject obj, String key) {
        String value = obj.optString(key);
        if (TextUtils.isEmpty(value)) {
            return key;
        }
        return value;
    }

    private static String getLocaleString(String code, String i18nType) {
        return code;
    }
}
