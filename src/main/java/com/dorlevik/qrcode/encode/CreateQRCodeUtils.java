/*
 * Renders a string as a QR code bitmap and can stamp a logo in its centre. Every createQRCode
 * overload fills in defaults and funnels into the seven-argument version. The defaults are 300x300
 * pixels, no logo, black on white, and UTF-8 with error-correction level H when no hints are
 * given. That version asks ZXing's QRCodeWriter for a BitMatrix and paints each module in the
 * foreground or background colour into an ARGB_8888 bitmap. If a logo was passed, it then hands
 * the result to addLogoBitmap; failures are logged and come back as null rather than as an
 * exception.
 */
package com.dorlevik.qrcode.encode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * purpose: {生成二维码}
 */
public class CreateQRCodeUtils {
    
    /**
     * <p>create QR_CODE</p>
     * <br/>
     *
     * @param content 编码字符串
     * @return bitmap if null will return <code>null</code>
     */
    public static Bitmap createQRCode(String content) {
        // Shortest entry point: 300x300 pixels, no logo, black on white, default hints.
        return createQRCode(content, null);
    }
    
    public static Bitmap createQRCode(final String content, final Bitmap logoBitmap) {
        return createQRCode(content, 300, 300, logoBitmap);
    }
    
    public static Bitmap createQRCode(final String content, final int widthPix, final int heightPix) {
        return createQRCode(content, widthPix, heightPix, null);
    }
    
    public static Bitmap createQRCode(final String content, final int widthPix, final int heightPix, final Bitmap logoBitmap) {
        return createQRCode(content, widthPix, heightPix, logoBitmap, Color.BLACK, Color.WHITE);
    }
    
    public static Bitmap createQRCode(final String content, final int widthPix, final int heightPix, final int foregroundColor, final int backgroundColor) {
        return createQRCode(content, widthPix, heightPix, null, foregroundColor, backgroundColor);
    }
    
    public static Bitmap createQRCode(final String content, final int widthPix, final int heightPix, final Bitmap logoBitmap, final int foregroundColor, final int backgroundColor) {
        return createQRCode(content, widthPix, heightPix, logoBitmap, foregroundColor, backgroundColor, null);
    }
    
    public static Bitmap createQRCode(final String content, final int widthPix, final int heightPix, final Bitmap logoBitmap, final int foregroundColor, final int backgroundColor, Map<EncodeHintType, Object> hints) {
        try {
            // TextUtils.isEmpty is true for null as well as for an empty string, so both return
            // null before any encoding.
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            // Defaults apply only when the caller passes no map at all; a caller's map is used as
            // is, so it must carry its own charset and correction level. Level H is ZXing's
            // highest, keeping the most redundancy, which helps the code still scan under a
            // centred logo.
            if (null == hints) {
                hints = new HashMap<EncodeHintType, Object>();
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            }
            
            // The matrix is requested at the target size, so the loops below read it one matrix
            // cell per bitmap pixel.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            //更新像素 生成两种不同颜色的二维码
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    if (matrix.get(x, y)) {
                        // Row-major index: with widthPix 300, pixel (x=10, y=2) lands at 2*300+10
                        // = 610.
                        pixels[y * widthPix + x] = foregroundColor;
                    } else {
                        pixels[y * widthPix + x] = backgroundColor;
                    }
                }
            }
            //设置bitmap的像素
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            // The stride equals widthPix because the array holds rows back to back with no
            // padding.
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            //若用户传入LOGO资源
            return (null == logoBitmap) ? bitmap : addLogoBitmap(bitmap, logoBitmap);
        } catch (Exception e) {
            // Any failure in the block, such as a WriterException from the encoder or an invalid
            // size, ends in the null return below.
            Log.e("CreateQRCodeUtils", "createQRCode is error.", e);
            e.printStackTrace();
        }
        return null;
    }
    
    
    /**
     * <p>add logo in bitmap</p>
     * <br/>
     *
     * @param srcBitmap 原始二维码
     * @param logoRes   要插入二维码logo对象
     * @return if error will return null
     */
    public static Bitmap addLogoBitmap(final Bitmap srcBitmap, Bitmap logoRes) {
        // Missing input hands back the code unchanged, as do zero sizes below; only an exception
        // during drawing returns null.
        if (null == srcBitmap || null == logoRes) {
            return srcBitmap;
        }
        
        //srcWidth  是原始二维码的宽度， srcHeight是原始二维码的高度
        int srcWidth = srcBitmap.getWidth();
        int srcHeight = srcBitmap.getHeight();
        int logoWidth = logoRes.getWidth();
        int logoHeight = logoRes.getHeight();
        
        if (srcWidth == 0 || srcHeight == 0 || logoWidth == 0 || logoHeight == 0) {
            return srcBitmap;
        }
        
        //最终logo占整个二维的 1/5
        float scaleFactor = srcWidth * 1.0f / 5 / logoWidth;
        
        //用于保存叠加后的图片
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        try {
            // Drawing goes into a fresh bitmap, so srcBitmap itself is not modified; the code is
            // drawn first so the logo covers it.
            Canvas canvas = new Canvas(bitmap);
            //先绘制二维码
            canvas.drawBitmap(srcBitmap, 0, 0, null);
            
            // Scaling about the centre shrinks the logo, drawn centred in unscaled space, to a
            // centred square one fifth of the code width. A 300-pixel code and a 100-pixel logo
            // give scaleFactor 0.6, and the logo's box (100,100)-(200,200) becomes
            // (120,120)-(180,180), which is 60 pixels wide. The same factor is used on both axes,
            // so the logo keeps its aspect ratio.
            canvas.scale(scaleFactor, scaleFactor, srcWidth / 2, srcHeight / 2);
            canvas.drawBitmap(logoRes, (srcWidth - logoWidth) / 2, (srcHeight - logoHeight) / 2, null);
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            // On failure the partly drawn result is dropped and null is returned, unlike the early
            // returns above that hand back srcBitmap.
            bitmap = null;
            Log.e("CreateQRCodeUtils", "addLogoBitmap is error.", e);
            e.printStackTrace();
        }
        return bitmap;
    }
}
