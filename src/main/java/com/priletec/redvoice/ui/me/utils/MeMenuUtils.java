/*
 * Requests the app's menu lists from the server, caches the responses in the app config client and
 * forwards the raw response string to the caller's listener. The full list is checked before it is
 * cached, while the personal list is cached as received. Default subscription collects a fixed set
 * of menu ids from the full list and hands them to the personal-menu save request. Every network
 * error is passed to the caller unchanged.
 */
package com.priletec.redvoice.ui.me.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.priletec.redvoice.http.MHttpClient;
import com.priletec.redvoice.ui.login.OAUser;
import com.priletec.redvoice.ui.login.UserMenuBean;
import com.priletec.redvoice.utils.AppConfigClient;
import com.priletec.rsbaselib.http.IHttpRespListener;
import com.priletec.rsbaselib.ui.base.bean.RsFdRespField;
import com.dorlevik.http.error.RsHttpError;
import com.dorlevik.http.impl.HttpRequest;
import com.dorlevik.rssdk.utils.GsonUtils;

import java.util.ArrayList;

/**
 * 菜单数据请求
 */
public class MeMenuUtils {

    /**
     * 请求APP端所有菜单数据。
     */
    public static void requestAllMenuList(Context context, IHttpRespListener httpRespListener) {
        HttpRequest.Builder builder = new HttpRequest.Builder("/redapi/sp/tech/redteams/menu/list.mob");
        builder.setMethod(0);
        MHttpClient.requestFastDev(context, builder, new IHttpRespListener() {
            @Override
            public void onSuccess(String str) {
                // The response is parsed only to check it; the raw string, not the parsed object,
                // is what gets cached and forwarded.
                RsFdRespField<ArrayList<UserMenuBean>> respField = (RsFdRespField<ArrayList<UserMenuBean>>) GsonUtils.fromJson(str, new TypeToken<RsFdRespField<ArrayList<UserMenuBean>>>() {
                }.getType());
                // A null body, null data or an empty list all count as failure, so nothing is
                // cached and the listener gets an error instead.
                if (respField != null && respField.getData() != null && respField.getData().size() > 0) {
                    AppConfigClient.Companion.getAppConfigClient().saveAllMenuData(str);
                    httpRespListener.onSuccess(str);
                } else {
                    httpRespListener.onError(new RsHttpError("获取菜单异常."));
                }
            }

            @Override
            public void onError(RsHttpError httpError) {
                httpRespListener.onError(httpError);
            }
        });
    }

    /**
     * 获取用户端订阅数据
     */
    public static void requestPersonalMenuList(Context context, IHttpRespListener httpRespListener) {
        // A current user is required, because getStaffId is called on the result without a null
        // check.
        OAUser oaUser = AppConfigClient.Companion.getAppConfigClient().getOAUser();

        HttpRequest.Builder builder = new HttpRequest.Builder("/redapi/sp/tech/redteams/menu/personal/list.mob");
        builder.addParams("staff_id", oaUser.getStaffId());
        builder.setMethod(0);
        MHttpClient.requestFastDev(context, builder, new IHttpRespListener() {
            @Override
            public void onSuccess(String str) {
                // The response is cached before it is forwarded, with no check of its content.
                AppConfigClient.Companion.getAppConfigClient().savePersonalMenuListData(str);
                httpRespListener.onSuccess(str);
            }

            @Override
            public void onError(RsHttpError httpError) {
                httpRespListener.onError(httpError);
            }
        });
    }

    /**
     * 订阅默认菜单
     */
    public static void requestSubsDefaultMenu(Context context, IHttpRespListener httpRespListener) {
        String menuIds = "";
        // Ids are kept in the order of the full menu list, each followed by a comma; only msg,
        // contacts, teamwork, commonly and me qualify.
        for (UserMenuBean bean : AppConfigClient.Companion.getAppConfigClient().getAllMenuList()) {
            if ("msg".equals(bean.getId()) || "contacts".equals(bean.getId())
                    || "teamwork".equals(bean.getId())
                    || "commonly".equals(bean.getId()) || "me".equals(bean.getId())) {
                menuIds += (bean.getId() + ",");
            }
        }
        // When none of the five ids is present, no request is sent and the listener receives an
        // error.
        if (menuIds.isEmpty()) {
            httpRespListener.onError(new RsHttpError("订阅默认菜单异常."));
            return;
        }
        // Drops the trailing comma, so "msg,me," becomes "msg,me"; the empty case has already
        // returned above.
        menuIds = !TextUtils.isEmpty(menuIds) ? menuIds.substring(0, menuIds.length() - 1) : menuIds;
        requestSavePersonalMenu(context, "1", menuIds, httpRespListener);
    }

    /**
     * 操作用户菜单数据
     */
    public static void requestSavePersonalMenu(Context context, String action, String menuId, IHttpRespListener httpRespListener) {
        // Sends action, menu id and staff id as parameters; a user must be present, because
        // getStaffId is called on it directly.
        OAUser oaUser = AppConfigClient.Companion.getAppConfigClient().getOAUser();

        HttpRequest.Builder builder = new HttpRequest.Builder("/redapi/sp/tech/redteams/menu/personal/save.mob");
        builder.addParams("action", action);
        builder.addParams("menu_id", menuId);
        builder.addParams("staff_id", oaUser.getStaffId());
        MHttpClient.requestFastDev(context, builder, new IHttpRespListener() {
            @Override
            public void onSuccess(String str) {
                httpRespListener.onSuccess(str);
            }

            @Override
            public void onError(RsHttpError httpError) {
                httpRespListener.onError(httpError);
            }
        });
    }
}
