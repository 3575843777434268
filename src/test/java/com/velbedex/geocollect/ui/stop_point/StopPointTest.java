/*
 * Robolectric tests of adding a stop point from the map. openStopPointScreen starts tracking,
 * feeds one fix, presses the add button and returns the intent the map started for a result, which
 * builds StopPointActivity. The main test types a note and returns a photo as CameraActivity's
 * result. It recreates the screen and saves, then checks the database row, the server's stop point
 * list, and the map's cluster items after the result is passed back to the map. The second test
 * saves with no photo and expects a refusal.
 */
package com.velbedex.geocollect.ui.stop_point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.location.LocationManager;

import com.velbedex.geocollect.AppTestCase;
import com.velbedex.geocollect.R;
import com.velbedex.geocollect.data.CustomLocation;
import com.velbedex.geocollect.data.StopPoint;
import com.velbedex.geocollect.ui.camera.CameraActivity;
import com.velbedex.geocollect.ui.map.MapActivity;
import com.velbedex.geocollect.ui.map.MapFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class StopPointTest extends AppTestCase {

    /**
     * Records a first fix, then presses the add-stop-point button of the map.
     */
    private static ShadowActivity.IntentForResult openStopPointScreen(MapActivity map) {
        // A fix at 21.0285, 105.8542 is recorded before pressing the button, so the stop point
        // screen has a location to receive.
        LocationManager gps = startTracking(map);
        fix(gps, 21.0285, 105.8542, 3f);
        click(map, R.id.fabAddStopPoint);
        return shadowOf(map).getNextStartedActivityForResult();
    }

    @Test
    public void aStopPointWithAPhotoIsSavedUploadedAndAddedToTheMap() throws Exception {
        MapActivity map = logIn(DRIVER, PASSWORD);
        ShadowActivity.IntentForResult opened = openStopPointScreen(map);
        // The map hands the current fix over as a serialized CustomLocation under "LOCATION".
        CustomLocation location = (CustomLocation) opened.intent.getSerializableExtra("LOCATION");
        assertEquals(21.0285, location.getLatitude(), 1e-9);
        ActivityController<StopPointActivity> controller = Robolectric.buildActivity(StopPointActivity.class, opened.intent).setup();
        StopPointActivity screen = controller.get();

        type(screen, R.id.etNote, "Cấm xe máy");
        click(screen, R.id.btnTakeAPhoto);
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        File photo = new File(screen.getFilesDir(), "17122026_080000.jpg");
        // A real 1600×1200 JPEG is written to the files dir so the screen has an image to decode
        // and scale.
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Delivers the photo path as if CameraActivity had returned it under its own request code.
        shadowOf(screen).receiveResult(camera.intent, CameraActivity.REQUEST_CODE_OUTPUT,
                new Intent().putExtra(CameraActivity.REQUEST_PHOTO_PATH_OUTPUT, photo.getPath()));
        // After recreation the photo must still be listed, and its thumbnail bitmap may be no
        // wider than the display.
        controller.recreate();
        screen = controller.get();
        assertEquals(1, rows(screen, R.id.rvImages));
        ImageView thumbnail = row(screen, R.id.rvImages, 0).findViewById(R.id.ivImage);
        assertTrue(((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() <= screen.getResources().getDisplayMetrics().widthPixels);

        click(screen, R.id.btnSave);
        // Saving finishes the screen only after its work completes, so the test polls isFinishing
        // instead of checking once.
        waitFor("the stop point screen to close", controller.get()::isFinishing);

        List<StopPoint> stored = fromDatabase(db -> db.stopPointDao().getStopPoints());
        // The row is picked by its local image path because the database can hold other stop
        // points.
        StopPoint saved = stored.stream().filter(p -> photo.getPath().equals(p.getLocalImage())).findFirst().get();
        assertTrue(saved.isSynced());
        // The test types only the note, so the reason checked here is one the screen supplies on
        // its own.
        assertEquals("Đường xấu", saved.getReason());
        assertEquals(1, saved.getUserId());
        // Sorted by id descending and filtered to user 1, so index 0 is the newest upload.
        JSONObject uploaded = getArray("stoppoints?_limit=1000&_sort=id:DESC&user=1").getJSONObject(0);
        assertEquals(saved.getUuid(), uploaded.getString("uuid"));
        assertEquals("Cấm xe máy", uploaded.getString("note"));
        assertEquals(1, uploaded.getJSONArray("images").length());

        // Passes StopPointActivity's result code and data to the map, as the framework would on
        // return.
        shadowOf(map).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        MapFragment fragment = (MapFragment) map.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // The cluster manager's item list is read by reflection and must hold exactly the new
        // point.
        List<?> clusterItems = field(field(fragment, "mClusterManager"), "mItems");
        assertEquals(1, clusterItems.size());
    }

    @Test
    public void savingWithNoPhotoIsRefused() throws Exception {
        MapActivity map = logIn(DRIVER, PASSWORD);
        StopPointActivity screen = Robolectric.buildActivity(StopPointActivity.class, openStopPointScreen(map).intent)
                .setup().get();

        click(screen, R.id.btnSave);

        // A refused save shows this toast, keeps the screen open, and leaves only the stop point
        // with the uuid below in the database.
        assertEquals("Bạn phải chụp ít nhất một ảnh", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(fromDatabase(db -> db.stopPointDao().getStopPoints()).stream()
                .allMatch(p -> p.getUuid().equals("8a7b6c5d-0000-4000-8000-000000000001")));
    }
}
