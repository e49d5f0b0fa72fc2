/*
 * Gzip-compresses strings and decompresses them, either as byte arrays or as strings that hold the
 * compressed bytes. The string forms default to ISO-8859-1, which maps each byte 0 to 255 to one
 * char and back, so compressToString output can be passed to uncompressToString without loss. On
 * an IOException the stack trace is printed and null is returned.
 */
package com.dorlevik.http.utils;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 压缩工具类
 */
public class GZipUtils {

    /**
     * 压缩数据为字符串(ISO-8859-1编码)
     *
     * @param msg : 待压缩数据的字符串
     */
    public static String compressToString(String msg) {
        // ISO-8859-1 keeps one char per compressed byte, which makes the round trip exact.
        return compressToString(msg, "ISO-8859-1");
    }

    /**
     * 压缩数据为字符串
     *
     * @param msg                    : 待压缩数据的字符串
     * @param destinationCharsetName : 编码
     */
    public static String compressToString(String msg, String destinationCharsetName) {
        if (TextUtils.isEmpty(msg)) {
            return msg;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            // The input is encoded with the platform default charset; destinationCharsetName only
            // decides how the compressed bytes become a string.
            gzip.write(msg.getBytes());
            // Closing writes the gzip trailer into out; reading out before this would give
            // incomplete data.
            gzip.close();
            return out.toString(destinationCharsetName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解压字符串并还原为字符串(ISO-8859-1解码)
     * @param str : 压缩字符串
     */
    public static String uncompressToString(String str) {
        return uncompressToString(str,"ISO-8859-1");
    }

    /**
     * 解压字符串并还原为字符串
     *
     * @param str         : 压缩字符串
     * @param charsetname : 编码
     */
    public static String uncompressToString(String str, String charsetname) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = null;
        try {
            in = new ByteArrayInputStream(str.getBytes(charsetname));
            GZIPInputStream gunzip = new GZIPInputStream(in);
            byte[] buffer = new byte[2048];
            int offset = -1;
            while ((offset = gunzip.read(buffer)) >= 0) {
                out.write(buffer, 0, offset);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Decoded with the platform default charset, matching the getBytes() call in
        // compressToString.
        return out.toString();
    }

    /**
     * 对字符串进行压缩(UTF-8编码)
     */
    public static byte[] compressToByte(String msg) {
        return compressToByte(msg, "UTF-8");
    }

    /**
     * 对字符串进行压缩
     *
     * @param msg                    ： 待压缩的字符串
     * @param destinationCharsetName : 编码
     */
    public static byte[] compressToByte(String msg, String destinationCharsetName) {
        if (TextUtils.isEmpty(msg)) {
            // Unlike compressToString, null or empty input gives null rather than the input
            // itself.
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(msg.getBytes(destinationCharsetName));
            // close completes the gzip stream before toByteArray reads it.
            gzip.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return out.toByteArray();
    }
    /**
     * 解压缩一个压缩字节数组为字符串(UTF-8编码)
     */
    public static String uncompressToString(byte[] compressed) {
        return uncompressToString(compressed,"UTF-8");
    }

    /**
     * 解压缩一个压缩字节数组为字符串
     * @param compressed 压缩字节数组
     * @param charsetname 编码
     */
    public static String uncompressToString(byte[] compressed, String charsetname) {

        // Null or empty input gives null; bytes that are not gzip data throw IOException and also
        // give null.
        if (compressed == null || compressed.length == 0) {
            return null;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(compressed);
        try {
            GZIPInputStream gunzip = new GZIPInputStream(in);
            byte[] buffer = new byte[2048];

            int offset = -1;
            while ((offset = gunzip.read(buffer)) >= 0) {
                out.write(buffer, 0, offset);
            }

            return out.toString(charsetname);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
