/*
 * Turns the stub server's desktop-login QR payload into a PNG with the app's QR encoder and hands
 * it to the scanner through the camera or the gallery. The tests check that the app opens
 * ScanLoginActivity and, after confirming, that the server marks the code confirmed for u1001.
 * Native graphics mode is used so the bitmaps written and decoded hold real pixels.
 */
package com.priletec.redvoice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;

import androidx.fragment.app.FragmentActivity;

import com.dorlevik.qrcode.encode.CreateQRCodeUtils;
import com.dorlevik.qrcode.utils.QRCodeUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priletec.redvoice.R;
import com.priletec.redvoice.host.AppTestBase;
import com.priletec.redvoice.ui.login.ScanLoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanCodeJobTest extends AppTestBase {
    /**
     * Reads the stub endpoint as UTF-8 JSON and returns its data object.
     */
    private static JsonObject get(String path) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
        }
    }

    @Test
    public void generatedCodeDecodes() {
        String text = "{\"name\":\"网页版登录\",\"token\":\"t-1\"}";
        // A round trip: text encoded into a QR bitmap must decode to the same string.
        assertEquals(text, QRCodeUtils.scanningImage(CreateQRCodeUtils.createQRCode(text)).getText());
    }

    /** A login QR code of the server's desktop login, as an image file. */
    private static File loginCode(JsonObject code) throws Exception {
        // Each call overwrites the same file in the app's cache directory.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "login-qr.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // PNG is lossless, so the quality argument of 100 has no effect and the saved image
            // keeps the exact code.
            CreateQRCodeUtils.createQRCode(code.toString()).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return image;
    }

    private void openScan() {
        login("zhangsan", "123456");
        app.tap("常用");
        app.settle(500);
        app.tap("扫一扫");
        app.settle(500);
    }

    @Test
    public void loginCodeShownToTheCameraOpensTheLoginConfirmation() throws Exception {
        // The camera image is set and the permission granted before the scanner opens.
        app.camera(loginCode(get("/fastdev/api/ehr/sso/web/qrcode")));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        openScan();
        app.settle(1500);
        assertEquals(ScanLoginActivity.class, app.current().getClass());
        assertTrue(app.screen().contains("网页版登录登录确认"));
    }

    @Test
    public void loginCodeFromGalleryIsConfirmedOnServer() throws Exception {
        JsonObject code = get("/fastdev/api/ehr/sso/web/qrcode");
        app.gallery(loginCode(code));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        openScan();
        assertEquals(ScanCodeActivity.class, app.current().getClass());
        app.tap("相册");
        app.settle(1500);
        FragmentActivity picker = (FragmentActivity) app.recreate();
        app.settle(1500);
        // Exactly one fragment must sit in the picker's image grid container before an image is
        // tapped.
        assertEquals(1, picker.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.rs_image_selector_images_layout).count());
        app.tap("rs_image_selector_item_image");
        app.tap("rs_image_selector_commit_btn");
        app.settle(1500);
        assertEquals(ScanLoginActivity.class, app.current().getClass());
        assertTrue(app.screen().contains("网页版登录登录确认"));

        app.tap("auth_login_base_confirm_tv");
        app.settle(1500);
        // The status is looked up with the token of the same code that the gallery image carried.
        assertEquals("confirmed", get("/fastdev/api/ehr/sso/web/qrcode/status?token=" + code.get("token").getAsString()).get("status").getAsString());
        assertEquals("u1001", get("/fastdev/api/ehr/sso/web/qrcode/status?token=" + code.get("token").getAsString()).get("userId").getAsString());
    }
}
