/*
 * Renders codes with native graphics so the pixels are real, then decodes them with QRCodeUtils to
 * show the content survives, with and without a logo.
 */
package com.dorlevik.qrcode.encode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.dorlevik.qrcode.utils.QRCodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateQRCodeUtilsTest {
    private static final String TEXT = "https://vw.portal.example/redvoice?user=张三&id=42";

    @Test
    public void createdCodeDecodesToItsText() {
        Bitmap code = CreateQRCodeUtils.createQRCode(TEXT);
        assertEquals(300, code.getWidth());
        assertEquals(TEXT, QRCodeUtils.scanningImage(code).getText());
        // Empty text yields no bitmap.
        assertNull(CreateQRCodeUtils.createQRCode(""));
    }

    @Test
    public void logoSitsInTheCentreFifthAndTheCodeStillDecodes() {
        Bitmap logo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        Bitmap code = CreateQRCodeUtils.createQRCode(TEXT, logo);
        assertEquals(Color.RED, code.getPixel(150, 150));
        // As the test name says, the logo should fill the middle fifth of the 300 px code, 120 to
        // 180 on each axis, so both (150,150) and (122,122) fall inside it.
        assertEquals(Color.RED, code.getPixel(122, 122));
        assertEquals(Color.WHITE, code.getPixel(2, 2)); // quiet zone, outside the logo
        assertEquals(TEXT, QRCodeUtils.scanningImage(code).getText());
    }
}
