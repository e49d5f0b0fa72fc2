package com.dorlevik.rssdk.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.dorlevik.log.RsLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File copy helpers.
 */
public class FileUtils {

    protected FileUtils() {
    }

    /**
     * Copies in to out, then closes both (also on failure).
     */
    public static void copyFileWithStream(OutputStream out, InputStream in) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
            out.close();
        }
    }

    /**
     * Copies srcPath into the public Download folder (or its sub-folder dir). A fileName without
     * an extension takes the source file's extension; an existing file of that name gets a
     * " (n)" suffix.
     *
     * @return the new file's path, or null when the source is missing or the copy fails
     */
    public static String saveFile2Down(Context context, String dir, String fileName, String srcPath) {
        if (TextUtils.isEmpty(srcPath) || !new File(srcPath).isFile()) {
            return null;
        }
        File src = new File(srcPath);
        String name = TextUtils.isEmpty(fileName) ? src.getName() : fileName;
        String ext = "";
        int srcDot = src.getName().lastIndexOf('.');
        if (name.lastIndexOf('.') <= 0 && srcDot > 0) {
            name = name + src.getName().substring(srcDot);
        }
        int dot = name.lastIndexOf('.');
        String base = name;
        if (dot > 0) {
            base = name.substring(0, dot);
            ext = name.substring(dot);
        }
        File downDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!TextUtils.isEmpty(dir)) {
            downDir = new File(downDir, dir);
        }
        if (!downDir.exists() && !downDir.mkdirs()) {
            RsLog.w("saveFile2Down: cannot create " + downDir);
            return null;
        }
        File dest = new File(downDir, name);
        for (int i = 1; dest.exists(); i++) {
            dest = new File(downDir, base + " (" + i + ")" + ext);
        }
        try {
            FileInputStream in = new FileInputStream(src);
            FileOutputStream out;
            try {
                out = new FileOutputStream(dest);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            copyFileWithStream(out, in);
            return dest.getAbsolutePath();
        } catch (IOException e) {
            RsLog.w("saveFile2Down failed.", e);
            dest.delete();
            return null;
        }
    }
}
