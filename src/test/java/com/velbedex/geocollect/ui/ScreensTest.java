/*
 * Opens single screens with Robolectric and reads their views: the profile fragment's fields from
 * the stored profile, the report links' browser intents, the plain screens' bars and content
 * frames, and the results list loaded from the server for the logged user. The results tests wait
 * for the list or the error because loading finishes after setup returns.
 */
package com.velbedex.geocollect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velbedex.geocollect.AppTestCase;
import com.velbedex.geocollect.R;
import com.velbedex.geocollect.appconstants.AppConstant;
import com.velbedex.geocollect.ui.about.AboutActivity;
import com.velbedex.geocollect.ui.notification.NotificationActivity;
import com.velbedex.geocollect.ui.profile.ProfileActivity;
import com.velbedex.geocollect.ui.report.ReportActivity;
import com.velbedex.geocollect.ui.result.ResultActivity;
import com.velbedex.geocollect.ui.support.SupportActivity;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTestCase {

    /**
     * Reads a TextView's text by id under any root, such as a fragment's view or a list row.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileShowsTheLoggedUser() throws Exception {
        storeProfile(DRIVER, PASSWORD);
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The profile fields live in the fragment placed in contentFrame, so they are read from
        // its view rather than from the activity.
        View profile = screen.getSupportFragmentManager().findFragmentById(R.id.contentFrame).getView();

        assertEquals("29B1-123.45", text(profile, R.id.tvVehicalId));
        assertEquals("Hà Nội", text(profile, R.id.tvArea));
        assertEquals("motobike", text(profile, R.id.tvVehicalType));
        assertEquals("Nguyễn Văn An", text(profile, R.id.tvName));
        assertEquals(DRIVER, text(profile, R.id.tvUsername));
    }

    @Test
    public void theReportLinksOpenTheForms() {
        ReportActivity screen = Robolectric.buildActivity(ReportActivity.class).setup().get();
        int[] links = {R.id.tvReportMobileApp, R.id.tvReportCamera};
        String[] forms = {AppConstant.REPORT_MOBILE_APP_URL, AppConstant.REPORT_CAMERA_URL};
        // Each link is tapped in turn, and each check consumes the intent its tap started.
        for (int i = 0; i < links.length; i++) {
            click(screen, links[i]);
            Intent opened = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(forms[i], opened.getDataString());
        }
    }

    @Test
    public void theSupportAboutAndNotificationScreensOpen() {
        Class<?>[] screens = {SupportActivity.class, AboutActivity.class, NotificationActivity.class};
        for (Class<?> type : screens) {
            // asSubclass lets one loop build every screen as an AppCompatActivity so its support
            // action bar can be checked.
            AppCompatActivity screen = Robolectric.buildActivity(type.asSubclass(AppCompatActivity.class)).setup().get();
            assertNotNull(screen.getSupportActionBar());
            assertNotNull(screen.findViewById(R.id.contentFrame));
        }
    }

    @Test
    public void theResultsListTheUsersRowsWithRawAboveZero() throws Exception {
        storeProfile(DRIVER, PASSWORD);
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class).setup().get();
        waitFor("the results", () -> rows(screen, R.id.rvResult) > 0);

        assertEquals(1, rows(screen, R.id.rvResult));
        assertTrue(shown(screen.findViewById(R.id.llHaveResult)));
        View row = row(screen, R.id.rvResult, 0);
        assertEquals("10-12-2026", text(row, R.id.tvProcessDate));
        // The expected text is built with the same default locale and one decimal, so 10.25
        // becomes 10.3 under the formatter's half-up rounding, with that locale's decimal mark.
        assertEquals(String.format(Locale.getDefault(), "%.1f", 10.25), text(row, R.id.tvRaw));
    }

    @Test
    public void aReportEntryThatCannotBeReadFailsTheResultsWithAMessage() throws Exception {
        storeProfile("driver02", "matkhau02");
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class).setup().get();
        // For driver02 the results fail with a toast instead of rows.
        waitFor("the error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Lỗi: "));
        // Idling the main looper runs anything still queued after the toast, so the row count is
        // read after it could have added rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows(screen, R.id.rvResult));
    }
}
