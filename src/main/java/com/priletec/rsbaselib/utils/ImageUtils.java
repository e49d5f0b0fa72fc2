/*
 * Image helpers that cut a server URL down to the part after "uploadfile", draw a square text
 * avatar on a colored rounded background, and save a Bitmap to the shared Pictures folder. On
 * Android 10 and later, saving writes through MediaStore. Before that it writes a file directly
 * and broadcasts a media scan. Both branches return the same Pictures path, or null on failure.
 */
package com.priletec.rsbaselib.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.priletec.rsbaselib.R;
import com.dorlevik.log.RsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * @desc: 图片工具类
 */

public class ImageUtils extends com.dorlevik.rssdk.utils.ImageUtils {

    /**
     * 裁剪我方服务器图片URL，使其可以被多平台复用。
     */
    public static String cutOurPicUrl(String picUrl) {
        // Only strings containing "http" are cut, at the last "uploadfile"; for example, a URL
        // ending "/uploadfile/a/b.png" becomes "/a/b.png". A null input throws inside the try and
        // comes back as null.
        String tempUrl = picUrl;
        try {
            if (tempUrl.contains("http")) {
                int lastIndex = tempUrl.lastIndexOf("uploadfile");
                if (lastIndex >= 0) {
                    tempUrl = tempUrl.substring(lastIndex + "uploadfile".length());
                }
            }
        } catch (Exception ignored) {
        }
        return tempUrl;
    }

    /**
     * 生成一个带背景，带文字的图片
     *
     * @param context 上下文
     * @param name    文字内容
     * @return bitmap
     */
    public static Bitmap drawRoundRectWithText(Context context, String name) {
        Paint bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        //按名字选取图库中的背景色
        String[] bgColors = context.getResources().getStringArray(R.array.user_header_bg_color);
        byte[] bytesName = name.getBytes();
        String bgColor = "";
        if (bytesName.length == 0) {
            bgColor = bgColors[0];
        } else {
            // The color index comes from the last byte of the name in the default charset, and
            // Math.abs keeps negative bytes from multibyte characters in range. Example: a last
            // byte of 65 with 8 colors picks index 1.
            int index = Math.abs(bytesName[bytesName.length - 1]) % bgColors.length;
            bgColor = bgColors[index];
        }

        bgPaint.setColor(Color.parseColor(bgColor));
        bgPaint.setStyle(Paint.Style.FILL);

        int width = context.getResources().getDimensionPixelSize(R.dimen.default_header_image_size);
        //字体大小
        int fontSize = PublicUtils.dip2px(context, 14);

        Paint txtPaint = new Paint();
        txtPaint.setAntiAlias(true);
        txtPaint.setTextAlign(Paint.Align.CENTER);
        txtPaint.setColor(Color.WHITE);
        txtPaint.setTextSize(fontSize);
        txtPaint.setTypeface(Typeface.DEFAULT);

        // The baseline puts the middle of the text box at the middle of the bitmap: half the
        // width, plus half the text height, minus the descent, all in pixels.
        Paint.FontMetrics fontMetrics = txtPaint.getFontMetrics();
        // 文本高度
        int fontHeight = (int) Math.ceil(fontMetrics.bottom - fontMetrics.top);
        // 获取文字的Baseline
        float lineY = (width >> 1) + (fontHeight >> 1) - fontMetrics.descent;

        // The bitmap is square, with its side taken from the header size dimension; the corners
        // are drawn with a 16-pixel radius.
        Bitmap headerBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        // canvas绘制
        Canvas canvas = new Canvas(headerBitmap);
        //绘制圆角矩形背景
        canvas.drawRoundRect(new RectF(0, 0, headerBitmap.getWidth(), headerBitmap.getHeight()), 16.0f, 16.0f, bgPaint);
        //绘制头像文本
        canvas.drawText(name, width >> 1, lineY, txtPaint);
        return headerBitmap;
    }

    public static String savePhoto2Pictures(Context context, String name, Bitmap bitmap) {
        return savePhoto2Pictures(context, name, bitmap, 100);
    }

    /**
     * 保存图片到系统相册（Pictures 目录）。name 无扩展名时按 .jpg 保存，.png 按 PNG 压缩。
     *
     * @return 保存后的路径，失败返回 null
     */
    public static String savePhoto2Pictures(Context context, String name, Bitmap bitmap, int quality) {
        // A name with any dot keeps its own extension, while "a" becomes "a.jpg". Only a ".png"
        // ending, in any case, selects PNG; everything else is written as JPEG.
        String fileName = name.contains(".") ? name : name + ".jpg";
        boolean png = fileName.toLowerCase().endsWith(".png");
        Bitmap.CompressFormat format = png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        // This path is built for both branches and is what gets returned, though on Android 10+
        // the bytes go through the content resolver instead.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, png ? "image/png" : "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                ContentResolver resolver = context.getContentResolver();
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return null;
                }
                boolean ok;
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    ok = null != out && bitmap.compress(format, quality, out);
                }
                // If the open or the compress fails, the inserted MediaStore row is removed so no
                // empty entry remains.
                if (!ok) {
                    resolver.delete(uri, null, null);
                    return null;
                }
            } else {
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(format, quality, out);
                }
                // 通知媒体库扫描，相册中才可见
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            RsLog.d("savePhoto2Pictures failed.", e);
            return null;
        }
    }
}
