package com.priletec.redvoice.ui.attend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;

import javax.imageio.ImageIO;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AttendPhotoPunchJobTest.JpegCamera.class)
public class AttendPhotoPunchJobTest extends AttendTestBase {
    /** Robolectric's camera hands an empty picture to the callback; this one hands a small JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
                jpeg.onPictureTaken(out.toByteArray(), null);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void facePhotoPunchUploadsThePhotoAndSendsItsId() throws Exception {
        openDaka("zhangwei"); // isFacePhoto "1"
        app.tap("attend_dk_main_dk_btn");
        assertEquals(AttendPhotographActivity.class, app.settle(1000).current().getClass());
        app.tap("attendPhotographDkBtn");
        app.settle(500).tap("attendPhotographConfirmTv");
        String shown = app.settle(4000).screen();
        assertTrue(shown, shown.contains("已打卡"));
        JsonObject stored = serverPunches("s1006", LocalDate.now().toString()).get(0).getAsJsonObject();
        assertTrue(stored.toString(), stored.get("photoId").getAsString().startsWith("f"));
    }
}
