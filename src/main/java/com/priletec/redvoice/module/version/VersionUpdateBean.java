/*
 * Holds one version-check result as plain string fields, tagged with RsJsonTag.
 * VersionUpdateManager reads it to decide whether to show the update dialog, what to download and
 * how.
 */
package com.priletec.redvoice.module.version;

import com.dorlevik.rssdk.bean.RsJsonTag;

public class VersionUpdateBean implements RsJsonTag {
    public static final int VER_JOB_ID = 9001;
    public static final int VER_NOTIFY_ID = 9002;
    public static final String VER_UPDATE_KEY = "ver_update_key";
    public String crrent_version; // 当前版本号(android端对应为versionCode)
    public String update_time; // 更新时间
    public String download_url; // 下载地址
    public String update_content; // 更新文案
    public String crrent_version_name; // 当前版本名称(android端对应为versionName)
    /**
     * VersionUpdateManager treats an empty value as no update and parses it with Long.valueOf to
     * compare against a cached file's byte length, so it must be a plain decimal byte count.
     */
    public String apk_size; // android端对应为apk包大小
    public String upload_type;  //uploadType=2,则跳新网页下载(不做apk后台下载互装)

    @Override
    public String toString() {
        return "VersionUpdateBean{" +
                "crrent_version='" + crrent_version + '\'' +
                ", update_time='" + update_time + '\'' +
                ", download_url='" + download_url + '\'' +
                ", update_content='" + update_content + '\'' +
                ", crrent_version_name='" + crrent_version_name + '\'' +
                ", apk_size='" + apk_size + '\'' +
                ", upload_type='" + upload_type + '\'' +
                '}';
    }
}
