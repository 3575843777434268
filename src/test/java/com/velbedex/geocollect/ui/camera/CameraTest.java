/*
 * Checks the camera screen's two links with the rest of the app: a captured picture is written to
 * the app's files directory with its path returned as the activity result, and the picture size
 * the camera engine picks comes from the stored image size setting. Pictures.deliver hands bytes
 * to the CameraView as if the camera had taken them after the capture button was tapped.
 */
package com.velbedex.geocollect.ui.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Pictures;
import com.otaliastudios.cameraview.engine.CameraBaseEngine;
import com.otaliastudios.cameraview.size.Size;
import com.pixplicity.easyprefs.library.Prefs;
import com.velbedex.geocollect.AppTestCase;
import com.velbedex.geocollect.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CameraTest extends AppTestCase {

    @Test
    public void aPictureIsSavedInTheFilesDirAndItsPathReturned() throws Exception {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        CameraView cameraView = camera.findViewById(R.id.cameraView);
        click(camera, R.id.imgCameraCapture);

        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 7, 7, 7};
        Pictures.deliver(cameraView, jpeg);
        // The screen finishes once the file is written, so waiting for isFinishing also waits for
        // the write; the bytes must then come back unchanged.
        waitFor("the picture to be written", camera::isFinishing);

        assertEquals(CameraActivity.REQUEST_CODE_OUTPUT, shadowOf(camera).getResultCode());
        File picture = new File(shadowOf(camera).getResultIntent().getStringExtra(CameraActivity.REQUEST_PHOTO_PATH_OUTPUT));
        assertEquals(camera.getFilesDir().getCanonicalPath(), picture.getParentFile().getCanonicalPath());
        assertArrayEquals(jpeg, Files.readAllBytes(picture.toPath()));
    }

    @Test
    public void thePictureSizeComesFromTheSettings() throws Exception {
        Prefs.putString("SETTING.IMAGE_SIZE", "640x360");
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        CameraBaseEngine engine = field(camera.findViewById(R.id.cameraView), "mCameraEngine");

        // The setting 640x360 picks the 360 by 640 size from these portrait sizes, so the stored
        // width and height are matched with the sides swapped.
        Size chosen = engine.getPictureSizeSelector().select(Arrays.asList(
                new Size(1080, 1920), new Size(540, 960), new Size(360, 640))).get(0);
        assertEquals(new Size(360, 640), chosen);
    }
}
