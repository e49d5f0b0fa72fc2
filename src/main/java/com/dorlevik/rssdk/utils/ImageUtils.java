package com.dorlevik.rssdk.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.dorlevik.log.RsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Bitmap decode, compress and save helpers.
 */
public class ImageUtils {

    protected ImageUtils() {
    }

    /**
     * Decodes a file at a power-of-two sample size so that it stays at least reqWidth x reqHeight.
     * A size of 0 or less decodes at full size. Null when the file is not an image.
     */
    public static Bitmap decodeSampleBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while ((height / (inSampleSize * 2)) >= reqHeight && (width / (inSampleSize * 2)) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Writes bitmap to path as JPEG at the given quality (0-100).
     */
    public static void saveBitmap(String path, Bitmap bitmap, int quality) throws Exception {
        File file = new File(path);
        File parent = file.getParentFile();
        if (null != parent && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new Exception("compress failed: " + path);
            }
        }
    }

    /**
     * Reads srcPath, turns it upright by its EXIF orientation, scales it down to fit maxWidth x
     * maxHeight (either way round, keeping the aspect ratio) and writes it to destPath as JPEG.
     * srcPath and destPath may be the same file.
     *
     * @return the written file, or null when the source can't be decoded or written
     */
    public static File compressAndSaveImage(String srcPath, String destPath, int maxWidth, int maxHeight, int quality) {
        try {
            int shortMax = Math.min(maxWidth, maxHeight);
            int longMax = Math.max(maxWidth, maxHeight);
            Bitmap bitmap = decodeSampleBitmapFromFile(srcPath, shortMax, shortMax);
            if (null == bitmap) {
                return null;
            }
            int degrees = 0;
            switch (new ExifInterface(srcPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            float scale = Math.min(1f, Math.min((float) shortMax / Math.min(w, h), (float) longMax / Math.max(w, h)));
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postRotate(degrees);
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
            saveBitmap(destPath, result, quality);
            if (result != bitmap) {
                result.recycle();
            }
            bitmap.recycle();
            return new File(destPath);
        } catch (Exception e) {
            RsLog.w("compressAndSaveImage failed: " + srcPath, e);
            return null;
        }
    }

    /**
     * Saves bitmap as a JPEG named name(.jpg) in the public DCIM folder, where the gallery shows it.
     *
     * @return the saved path, or null on failure
     */
    public static String savePhoto2DCIM(Context context, String name, Bitmap bitmap) {
        String fileName = name.contains(".") ? name : name + ".jpg";
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fileName);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                ContentResolver resolver = context.getContentResolver();
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (null == uri) {
                    return null;
                }
                boolean ok;
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    ok = null != out && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                if (!ok) {
                    resolver.delete(uri, null, null);
                    return null;
                }
                try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DISPLAY_NAME}, null, null, null)) {
                    if (null != cursor && cursor.moveToFirst() && null != cursor.getString(0)) {
                        file = new File(file.getParentFile(), cursor.getString(0));
                    }
                }
            } else {
                saveBitmap(file.getAbsolutePath(), bitmap, 100);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            RsLog.w("savePhoto2DCIM failed.", e);
            return null;
        }
    }
}
