/*
 * Robolectric tests of the province screen, driving it through the shared base's helpers: open
 * builds a ProvinceActivity from an intent and blocks until its folder list has rows. One test
 * lists the root folder, opens a sub-folder through the intent the click starts, and checks the
 * request queued on the system DownloadManager. Another test calls the presenter directly with a
 * name containing "..", and the last test deletes pre-made packages from MBTILES_DIR after
 * confirming the dialog.
 */
package com.velbedex.geocollect.ui.province;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.velbedex.geocollect.AppTestCase;
import com.velbedex.geocollect.R;
import com.velbedex.geocollect.appconstants.AppConstant;
import com.velbedex.geocollect.data.File;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ProvinceTest extends AppTestCase {

    /**
     * setup() takes the activity through create, start and resume, but the rows can appear later,
     * so waitFor keeps tests from asserting on an empty list.
     */
    private static ProvinceActivity open(Intent intent) {
        ProvinceActivity screen = Robolectric.buildActivity(ProvinceActivity.class, intent).setup().get();
        waitFor("the folder listing", () -> rows(screen, R.id.rvProvinces) > 0);
        return screen;
    }


    @Test
    public void aServerFolderIsListedASubFolderOpensAndAPackageDownloads() throws Exception {
        ProvinceActivity root = open(new Intent());
        assertEquals(2, rows(root, R.id.rvProvinces));
        assertEquals("HaNoi", ((TextView) row(root, R.id.rvProvinces, 0)).getText().toString());

        row(root, R.id.rvProvinces, 0).performClick();
        // The click starts another ProvinceActivity rather than changing this one, so the started
        // intent is replayed through open to build the sub-folder screen.
        ProvinceActivity hanoi = open(shadowOf(root).getNextStartedActivity());
        assertEquals("hanoi.mbtiles", ((TextView) row(hanoi, R.id.rvProvinces, 0)).getText().toString());

        row(hanoi, R.id.rvProvinces, 0).performClick();
        // The download is only queued once the confirmation dialog is answered with its positive
        // button.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        DownloadManager downloads = (DownloadManager) hanoi.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals("http://tiles.example:1337//mbtiles/HaNoi/hanoi.mbtiles", shadowOf(request).getUri().toString());
        // Both sides are reduced to canonical paths, so "." segments or links that reach the same
        // file still compare equal.
        assertEquals(new java.io.File(hanoi.getExternalFilesDir(""), "hanoi.mbtiles").getCanonicalPath(),
                new java.io.File(shadowOf(request).getDestination().getPath()).getCanonicalPath());
    }

    @Test
    public void aFileNameThatLeavesTheFilesDirIsNotDownloaded() throws Exception {
        ProvinceActivity root = open(new Intent());
        File escaping = new File();
        // Resolved against the external files dir, "../../" climbs two levels above it, so the
        // expected outcome is that no request is queued.
        escaping.setName("../../escape.mbtiles");

        // The presenter is read by reflection so downloadFile can take a name that the list would
        // never show.
        ProvinceContract.Presenter presenter = field(root, "mPresenter");
        presenter.downloadFile(escaping);

        DownloadManager downloads = (DownloadManager) root.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void theDownloadedPackagesAreDeletedAfterAsking() throws Exception {
        // The package dir is created and filled with a one-byte file before the screen opens, so
        // there is something to delete.
        java.io.File packages = new java.io.File(AppConstant.MBTILES_DIR);
        packages.mkdirs();
        Files.write(new java.io.File(packages, "hanoi.mbtiles").toPath(), new byte[]{1});
        ProvinceActivity root = open(new Intent());

        click(root, R.id.btnDeleteDownloadedFile);
        answerDialog(DialogInterface.BUTTON_POSITIVE);

        // The whole directory must be gone, not just the file inside it.
        assertFalse(packages.exists());
        assertEquals("Đã xóa thành công", ShadowToast.getTextOfLatestToast());
    }
}
