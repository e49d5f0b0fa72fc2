/*
 * Shared constants for the QR code: default orientations, string keys, and two public mutable
 * static fields for the scan frame's position and size, which stay null until some code assigns
 * them.
 */
package com.dorlevik.qrcode.utils;

import android.graphics.Point;
import android.graphics.Rect;

public class QRCodeConfig {
    /**
     * 手机的缺省方向
     */
    public static final int SCREEN_ORENTATION = 2;
    /**
     * 相机绘制缺省方向
     */
    public static final int DISPLAY_ORIENTATION = 90;
    
    /**
     * 扫描框在屏幕中的偏移位置
     */
    public static Point VIEW_FINDER_VIEW_POINT = null;
    /**
     * 扫描框，仅包含扫描的尺寸信息
     */
    public static Rect FRAME_SCAN_RECT = null;
    
    /**
     * Plain key strings; only their exact text matters to code that looks them up.
     */
    public static final String QR_TITLE = "qr_title";
    public static final String QR_CONTENT = "qr_content";
    public static final String BARCODE_BITMAP = "barcode_bitmap";
    /**
     * 重复扫描时间间隔
     */
    public static final String QR_SCAN_INTERVAL = "qr_scan_interval";
    public static final String QR_IS_REPEATED = "qr_is_repeated";
    public static final String QR_BOTTOM_FUNC = "qr_bot_function";
}
