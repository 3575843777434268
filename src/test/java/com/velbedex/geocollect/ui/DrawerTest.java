/*
 * Drives the navigation drawer shared by the map and other screens, reading started intents back
 * through Robolectric shadows. The header is filled from the stored profile, so each test stores
 * one first. Items open their screens; the map stays open when it launches them, while other
 * screens finish. Exit and logout show a dialog and act only on its answer, logout clearing the
 * stored profile and sending the user to the login screen.
 */
package com.velbedex.geocollect.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.pixplicity.easyprefs.library.Prefs;
import com.velbedex.geocollect.AppTestCase;
import com.velbedex.geocollect.R;
import com.velbedex.geocollect.appconstants.AppConstant;
import com.velbedex.geocollect.ui.login.LoginActivity;
import com.velbedex.geocollect.ui.map.MapActivity;
import com.velbedex.geocollect.ui.profile.ProfileActivity;
import com.velbedex.geocollect.ui.province.ProvinceActivity;
import com.velbedex.geocollect.ui.report.ReportActivity;
import com.velbedex.geocollect.ui.setting.SettingActivity;
import com.velbedex.geocollect.ui.support.SupportActivity;
import com.velbedex.geocollect.ui.track_history.TrackHistoryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DrawerTest extends AppTestCase {

    /**
     * Fires the menu item by id as a tap in the drawer would, without opening the drawer first.
     */
    private static void choose(android.app.Activity screen, int item) {
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void theHeaderShowsTheVehicleAndEachItemOpensItsScreen() throws Exception {
        storeProfile(DRIVER, PASSWORD);
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        NavigationView drawer = map.findViewById(R.id.nav_view);
        assertEquals("29B1-123.45", ((TextView) drawer.getHeaderView(0).findViewById(R.id.tvVehicalId)).getText().toString());
        assertEquals("motobike", ((TextView) drawer.getHeaderView(0).findViewById(R.id.tvVehicalType)).getText().toString());

        int[] items = {R.id.btnSupport, R.id.btnReport, R.id.btnTrackHistory, R.id.btnMbtiles, R.id.btnProfile, R.id.btnSetting};
        Class<?>[] screens = {SupportActivity.class, ReportActivity.class, TrackHistoryActivity.class,
                ProvinceActivity.class, ProfileActivity.class, SettingActivity.class};
        // getNextStartedActivity removes the intent it returns, so each pass reads the screen
        // started by that pass's own item.
        for (int i = 0; i < items.length; i++) {
            choose(map, items[i]);
            assertEquals(screens[i].getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        }
        // After opening all six screens the map is still running.
        assertFalse(map.isFinishing());

        TextView version = map.findViewById(R.id.tvVersion);
        assertEquals("Phiên bản 1.28.1", version.getText().toString());
        // Tapping the version label opens the release page through a browser intent.
        version.performClick();
        Intent browser = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(AppConstant.VERSION_RELEASE_URL, browser.getDataString());

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        choose(profile, R.id.btnSetting);
        assertTrue("a screen other than the map closes", profile.isFinishing());
    }

    @Test
    public void exitAndLogoutAskFirst() throws Exception {
        storeProfile(DRIVER, PASSWORD);
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();

        choose(map, R.id.btnExit);
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        // The negative answer only closes the question.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(question.isShowing());

        choose(map, R.id.btnLogout);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // The positive logout answer empties the stored profile, which is what later makes the
        // login screen show its form instead of skipping to the map.
        assertEquals("", Prefs.getString("USER_PROFILE", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutFromAnotherScreenWaitsForTheAnswerAndLeavesNoScreenBehind() throws Exception {
        storeProfile(DRIVER, PASSWORD);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        choose(settings, R.id.btnLogout);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Logout from another screen must not close that screen before the answer comes.
        assertFalse(settings.isFinishing());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent carries FLAG_ACTIVITY_CLEAR_TASK, so no earlier screen remains beneath
        // the login screen.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
}
