/*
 * Turns relative URL tails into absolute links. The FD, WO and VW page builders pick a base URL
 * and a module path, add the path only when the tail lacks it, then call splicingHostUrl. The
 * download builders call splicingFinalUrl, which also picks a storage folder. Tails already
 * starting with "http" are returned unchanged, and empty or "null" tails become empty strings.
 */
package com.priletec.rsbaselib.utils;

import android.text.TextUtils;

/**
 * @desc: URL拼接
 */
public class UrlSplicingUtils {

    /**
     * 拼接智能应用+域名的真实链接字符串
     */
    public static String splicingFDHostUrl(String urlTail) {
        String hostUrl = Constants.VW_BASE_URL;
        // Example: "app/x" gives base + "/fastdev" + "/app/x", while "/fastdev/app/x" is appended
        // to the bare base so the path is not doubled.
        if (!urlTail.startsWith(Constants.FAST_DEV_PATH)) {
            hostUrl = hostUrl + Constants.FAST_DEV_PATH;
        }
        return splicingHostUrl(hostUrl, urlTail);
    }

    /**
     * 拼接工单系统+域名的真实链接字符串
     */
    public static String splicingWOHostUrl(String urlTail) {
        String hostUrl = Constants.WORKORDER_BASE_URL;
        if (!urlTail.startsWith(Constants.WO_PATH)) {
            hostUrl = hostUrl + Constants.WO_PATH;
        }
        return splicingHostUrl(hostUrl, urlTail);
    }

    /**
     * 拼接外勤+域名的全路径字符串
     */
    public static String splicingVWHostUrl(String urlTail) {
        String hostUrl = Constants.VW_BASE_URL;
        // Same rule as the other page builders, with "/DorlevikPlatform" as the module path.
        if (!urlTail.startsWith(Constants.OUTWORK_PATH)) {
            hostUrl = hostUrl + Constants.OUTWORK_PATH;
        }
        return splicingHostUrl(hostUrl, urlTail);
    }

    /**
     * 拼接域名+Url尾的字符串
     */
    public static String splicingHostUrl(String hostUrl, String urlTail) {
        if (TextUtils.isEmpty(urlTail)) {
            return "";
        }
        if ("null".equalsIgnoreCase(urlTail)) {
            return "";
        }
        String result = urlTail;
        if (!urlTail.startsWith("http")) {
            String tempHostUrl = "";
            // A host without a scheme is treated as a path on the VW base URL.
            if (!hostUrl.startsWith("http")) {
                tempHostUrl = Constants.VW_BASE_URL + hostUrl;
            } else {
                tempHostUrl = hostUrl;
            }
            String frontSpliting = "";
            // A slash is inserted only when the tail lacks a leading one.
            if (!urlTail.startsWith("/")) {
                frontSpliting = "/";
            }
            result = tempHostUrl + frontSpliting + urlTail;
        } else {
            result = urlTail;
        }
        return result;
    }

    /**
     * 拼接工单系统文件下载路径
     */
    public static String splicingWODownUrl(String urlTail) {
        // The tail may be a relative path or a full URL; splicingFinalUrl decides which folder
        // goes in between.
        String hostUrl = Constants.WORKORDER_BASE_URL;
        String tempUrl = splicingFinalUrl(hostUrl, urlTail);
        return tempUrl;
    }

    /**
     * 拼接外勤文件下载路径
     */
    public static String splicingVWDownUrl(String urlTail) {
        String hostUrl = Constants.VW_BASE_URL;
        String tempUrl = splicingFinalUrl(hostUrl, urlTail);
        return tempUrl;
    }

    /**
     * 拼接 域名 + 附件后缀
     */
    private static String splicingFinalUrl(String hostUrl, String urlTail) {
        if (TextUtils.isEmpty(urlTail)) {
            return "";
        }
        if ("null".equalsIgnoreCase(urlTail)) {
            return "";
        }

        String tempUrl = "";
        if (!urlTail.startsWith("http")) {
            String appendTail = "";
            // Storage paths get "/DorlevikPlatform" in front; for example, "/storage/swift/a.doc"
            // becomes host + "/DorlevikPlatform/storage/swift/a.doc". Tails already starting with it
            // get nothing.
            if (urlTail.startsWith("/storage/fastdfs/")
                    || urlTail.startsWith("/storage/swift/")
                    || urlTail.startsWith(Constants.OUTWORK_PATH)) {
                if (urlTail.startsWith(Constants.OUTWORK_PATH)) {
                    appendTail = "";
                } else {
                    appendTail = Constants.OUTWORK_PATH;
                }

            } else if (urlTail.startsWith(Constants.WO_PATH)
                    || urlTail.contains("uploadfile")) {
                // Work-order tails and tails already containing "uploadfile" get no folder. Any
                // other relative tail gets "/uploadfile"; for example, "a.doc" becomes host +
                // "/uploadfile/a.doc".
                appendTail = "";
            } else {
                appendTail = Constants.SERVER_ACCESSORY_FOLDER;
            }

            String frontSpliting = "";
            if (!urlTail.startsWith("/")) {
                frontSpliting = "/";
            }
            String tempHostUrl;
            // An empty host falls back to the VW base URL, though both callers shown pass a
            // constant base.
            if (TextUtils.isEmpty(hostUrl)) {
                tempHostUrl = Constants.VW_BASE_URL;
            } else {
                tempHostUrl = hostUrl;
            }
            tempUrl = tempHostUrl + appendTail + frontSpliting + urlTail;
        } else {
            tempUrl = urlTail;
        }
        return tempUrl;
    }
}
