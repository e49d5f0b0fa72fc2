/*
 * Shared server paths and base URLs used to build request and file links.
 */
package com.priletec.rsbaselib.utils;

/**
 * @desc: 常量类
 */
public class Constants {
    protected static final String OA_URL_IOS = "/MobileInterface/ios.mb"; // OA协同域名iOS服务区

    /**
     * Both base URLs read the same system property, so when it is set they are equal; the defaults
     * apply only when it is absent.
     */
    public static final String VW_BASE_URL = System.getProperty("redvoice.backend", "https://vw.portal.example"); // 流程表单域名
    protected static final String WORKORDER_BASE_URL = System.getProperty("redvoice.backend", "https://workorder.portal.example"); // 工单域名

    public static final String FAST_DEV_PATH = "/fastdev"; // 智能应用地址
    public static final String OUTWORK_PATH = "/DorlevikPlatform"; // 流程表单地址
    public static final String WO_PATH = "/workorder"; // 工单地址

    public static final String SERVER_ACCESSORY_FOLDER = "/uploadfile"; // 服务器附件默认目录
}
