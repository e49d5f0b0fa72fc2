/*
 * Lower-cases the path first so an extension such as .JPG matches the JDK's filename-based MIME
 * lookup.
 */
package com.priletec.redvoice.utils;

import java.net.URLConnection;

/**
 * <p> 文件工具 <p/>
 */
public class FileUtils {

    /**
     * 按文件后缀取文件的MIME类型，如 "image/jpeg"；无法识别时返回 ""
     */
    public static String getFileSuffix(String path) {
        String type = URLConnection.guessContentTypeFromName(path.toLowerCase());
        return type == null ? "" : type;
    }
}
