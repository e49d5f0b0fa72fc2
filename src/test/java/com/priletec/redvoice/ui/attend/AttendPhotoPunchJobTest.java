/*
 * Checks that a user who must punch with a face photo goes through the photo screen, and that the
 * stored punch carries the uploaded photo's id. The image is written and handed to app.camera
 * before the punch screen opens.
 */
package com.priletec.redvoice.ui.attend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;

import javax.imageio.ImageIO;

/**
 * Uses Robolectric's native graphics mode, so bitmaps the app builds from the photo hold real
 * pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttendPhotoPunchJobTest extends AttendTestBase {
    @Test
    public void facePhotoPunchUploadsThePhotoAndSendsItsId() throws Exception {
        File face = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        // A 64x48 all-black RGB PNG.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", face);
        app.camera(face);
        openDaka("zhangwei"); // isFacePhoto "1"
        app.tap("attend_dk_main_dk_btn");
        assertEquals(AttendPhotographActivity.class, app.settle(1000).current().getClass());
        app.tap("attendPhotographDkBtn");
        app.settle(500).tap("attendPhotographConfirmTv");
        String shown = app.settle(4000).screen();
        assertTrue(shown, shown.contains("已打卡"));
        JsonObject stored = serverPunches("s1006", LocalDate.now().toString()).get(0).getAsJsonObject();
        // The photo id stored with the punch starts with f.
        assertTrue(stored.toString(), stored.get("photoId").getAsString().startsWith("f"));
    }
}
