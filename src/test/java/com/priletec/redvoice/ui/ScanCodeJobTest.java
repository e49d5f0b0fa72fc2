package com.priletec.redvoice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dorlevik.qrcode.encode.CreateQRCodeUtils;
import com.dorlevik.qrcode.utils.QRCodeUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priletec.redvoice.host.AppTestBase;
import com.priletec.redvoice.ui.login.ScanLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanCodeJobTest extends AppTestBase {
    /** The device's gallery: one row per image file put in it. */
    public static class Gallery extends ContentProvider {
        static File image;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            Object[] row = {image.getPath(), image.getName(), image.lastModified() / 1000, "image/png", image.length(), 1L, 300, 300};
            c.addRow(java.util.Arrays.copyOf(row, projection.length));
            return c;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static JsonObject get(String path) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
        }
    }

    @Test
    public void generatedCodeDecodes() {
        String text = "{\"name\":\"网页版登录\",\"token\":\"t-1\"}";
        assertEquals(text, QRCodeUtils.scanningImage(CreateQRCodeUtils.createQRCode(text)).getText());
    }

    @Test
    public void loginCodeFromGalleryIsConfirmedOnServer() throws Exception {
        JsonObject code = get("/fastdev/api/ehr/sso/web/qrcode");
        Gallery.image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "login-qr.png");
        try (FileOutputStream out = new FileOutputStream(Gallery.image)) {
            CreateQRCodeUtils.createQRCode(code.toString()).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.buildContentProvider(Gallery.class).create("media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        login("zhangsan", "123456");
        app.tap("常用");
        app.settle(500);
        app.tap("扫一扫");
        app.settle(500);
        assertEquals(ScanCodeActivity.class, app.current().getClass());
        app.tap("相册");
        app.settle(1500);
        app.tap("rs_image_selector_item_image");
        app.tap("rs_image_selector_commit_btn");
        app.settle(1500);
        assertEquals(ScanLoginActivity.class, app.current().getClass());
        assertTrue(app.screen().contains("网页版登录登录确认"));

        app.tap("auth_login_base_confirm_tv");
        app.settle(1500);
        assertEquals("confirmed", get("/fastdev/api/ehr/sso/web/qrcode/status?token=" + code.get("token").getAsString()).get("status").getAsString());
        assertEquals("u1001", get("/fastdev/api/ehr/sso/web/qrcode/status?token=" + code.get("token").getAsString()).get("userId").getAsString());
    }
}
