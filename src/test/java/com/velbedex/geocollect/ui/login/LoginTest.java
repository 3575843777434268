/*
 * Runs the login screen against the test server: a good login stores the profile and the user's
 * tracks and opens the map, a failed track download does not block it, a wrong password or no
 * network leaves the form up with no profile stored, and a stored profile skips the form. The
 * stored USER_PROFILE string is what the later checks read to tell whether a login took place.
 */
package com.velbedex.geocollect.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.androidnetworking.AndroidNetworking;
import com.pixplicity.easyprefs.library.Prefs;
import com.velbedex.geocollect.AppTestCase;
import com.velbedex.geocollect.R;
import com.velbedex.geocollect.data.Injection;
import com.velbedex.geocollect.data.Track;
import com.velbedex.geocollect.ui.map.MapActivity;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LoginTest extends AppTestCase {

    @Test
    public void aGoodLoginStoresTheProfileDownloadsTheTracksAndOpensTheMap() throws Exception {
        logIn(DRIVER, PASSWORD);

        assertTrue(Prefs.getString("USER_PROFILE", "").contains("\"username\":\"driver01\""));
        // The two downloaded tracks are read from the app's database, not from the server reply.
        List<Track> tracks = fromDatabase(db -> db.trackDao().getTracks());
        assertEquals(2, tracks.size());
        Track today = tracks.stream().filter(t -> t.getTitle().equals("Tây Hồ")).findFirst().get();
        assertEquals(3, today.getLocations().size());
        // Tracks stored from the download count as already synced.
        assertTrue(today.isSynced());
    }

    @Test
    public void whenTheTracksCannotBeFetchedTheLoginStillOpensTheMap() {
        // Reinitialising the networking client with this interceptor fails only requests whose
        // path contains minimized_tracks, with an IOException, and lets every other request, the
        // login included, reach the server.
        AndroidNetworking.initialize(RuntimeEnvironment.getApplication(), AndroidNetworking.getOkHttpClient().newBuilder()
                .addInterceptor(chain -> {
                    if (chain.request().url().encodedPath().contains("minimized_tracks")) {
                        throw new IOException("network lost");
                    }
                    return chain.proceed(chain.request());
                }).build());

        logIn(DRIVER, PASSWORD);
        assertTrue(Prefs.getString("USER_PROFILE", "").contains("\"username\":\"driver01\""));
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndStaysOnTheForm() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        type(login.get(), R.id.etUsername, DRIVER);
        type(login.get(), R.id.etPassword, "sai-mat-khau");
        click(login.get(), R.id.btnLogin);

        waitFor("the error", () -> shown(login.get().findViewById(R.id.tvError)));
        assertEquals("", Prefs.getString("USER_PROFILE", ""));
        // No activity was started, so the user stays on the form.
        assertEquals(null, shadowOf(login.get()).getNextStartedActivity());
    }

    @Test
    public void withNoNetworkTheFormSaysSoAndSendsNothing() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the form reports it locally and sends nothing, so neither the
        // server error nor a stored profile appears.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        type(login.get(), R.id.etUsername, DRIVER);
        type(login.get(), R.id.etPassword, PASSWORD);
        click(login.get(), R.id.btnLogin);

        assertTrue(shown(login.get().findViewById(R.id.tvNetworkUnavailable)));
        assertFalse(shown(login.get().findViewById(R.id.tvError)));
        assertEquals("", Prefs.getString("USER_PROFILE", ""));
    }

    @Test
    public void aStoredProfileSkipsTheFormAndOpensTheMap() throws Exception {
        storeProfile(DRIVER, PASSWORD);
        Robolectric.buildActivity(LoginActivity.class).setup();

        // The login screen starts the map at once from the stored profile, and the map's user
        // repository reads that same profile back.
        MapActivity map = nextStarted(MapActivity.class);
        assertEquals(DRIVER, Injection.provideUserRepository(map).getLoggedUser().getUsername());
    }
}
