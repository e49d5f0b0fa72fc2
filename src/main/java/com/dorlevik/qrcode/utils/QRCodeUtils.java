package com.dorlevik.qrcode.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Decodes QR codes (and the other formats zxing reads) from images and camera frames.
 */
public class QRCodeUtils {
    /**
     * Longest side an image file is decoded at before scanning.
     */
    private static final int MAX_IMAGE_SIDE = 1600;

    /**
     * Scan results of CaptureFragment.
     */
    public interface QRCodeDecodeCallback {
        /**
         * @param bitmap the frame or image the code was found in (may be null)
         * @param result the decoded text
         */
        void onDecodeSuccess(Bitmap bitmap, String result);

        /**
         * The camera could not be opened or used.
         */
        void onDecodeFailed();
    }

    /**
     * User actions in CaptureFragment.
     */
    public interface CaptureEventCallback {
        /**
         * The gallery button of the bottom bar was tapped.
         */
        void onGallerySelection();
    }

    /**
     * Result of scanning an image file: the zxing result (null when no code was found) and the
     * decoded image.
     */
    public static class QRCodeResultBean {
        private final Result mScanResult;
        private final Bitmap mQrcodeBitmap;

        public QRCodeResultBean(Result scanResult, Bitmap qrcodeBitmap) {
            mScanResult = scanResult;
            mQrcodeBitmap = qrcodeBitmap;
        }

        public Result getScanResult() {
            return mScanResult;
        }

        public Bitmap getQrcodeBitmap() {
            return mQrcodeBitmap;
        }
    }

    private QRCodeUtils() {
    }

    /**
     * Scans the image file at path.
     *
     * @return null when the path is empty or is not an image
     */
    public static QRCodeResultBean scanningImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_IMAGE_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (null == bitmap) {
            return null;
        }
        return new QRCodeResultBean(scanningImage(bitmap), bitmap);
    }

    /**
     * Scans a bitmap.
     *
     * @return the result, or null when no code was found
     */
    public static Result scanningImage(Bitmap bitmap) {
        if (null == bitmap) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels), true);
    }

    /**
     * Decodes a luminance source, trying the local (hybrid) threshold first and then the global one.
     *
     * @param tryHarder slower, more thorough search (for still images)
     * @return the result, or null when no code was found
     */
    public static Result decode(LuminanceSource source, boolean tryHarder) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        if (tryHarder) {
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException ignored) {
            reader.reset();
        }
        try {
            return reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
        } catch (NotFoundException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
