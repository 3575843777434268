/*
 * Base of the app's Robolectric tests. Before each test it starts fresh servers, binds the real
 * tracking service and grants permissions. After each test it stops the servers and resets the
 * process-wide singletons and the database file. Helpers drive the UI as a user would, feed GPS
 * fixes, and read back state through server GETs, through the database on another thread, or
 * through private fields by reflection. Most helpers idle the main looper after acting, so
 * callbacks posted there have run before the test checks; waitFor polls for work finished on
 * background threads.
 */
package com.velbedex.geocollect;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pixplicity.easyprefs.library.Prefs;
import com.velbedex.geocollect.data.source.local.GeoCollectDatabase;
import com.velbedex.geocollect.ui.login.LoginActivity;
import com.velbedex.geocollect.ui.map.MapActivity;
import com.velbedex.geocollect.ui.map.TrackBackgroundService;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServers;

/**
 * Runs the app in Robolectric against the stand-in servers, which each test starts afresh.
 * The app keeps repositories, data sources and the database in static fields for the whole
 * process; they are cleared after each test, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String DRIVER = "driver01";
    protected static final String PASSWORD = "matkhau01";

    private StandInServers mServers;

    /**
     * The service instance the app binds to, kept so tests can inspect it directly.
     */
    protected TrackBackgroundService mTrackService;

    /**
     * Does what Android does for the app: grants the permissions a user would grant, and binds
     * MapPresenter to the real TrackBackgroundService.
     */
    @Before
    public void setUpHost() throws Exception {
        mServers = StandInServers.start();
        Application app = RuntimeEnvironment.getApplication();
        // setupService creates the service and runs its onCreate, as the system would before a
        // bind.
        mTrackService = Robolectric.setupService(TrackBackgroundService.class);
        // Registers this binder for the service's component, so a bindService from MapPresenter
        // connects to this same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TrackBackgroundService.class), mTrackService.onBind(null));
        // Granted up front so permission checks pass without a system dialog.
        shadowOf(app).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void clearProcessState() throws Exception {
        mServers.stop();
        // The database is closed before its file is deleted, and the next getInstance builds a new
        // one on an empty file.
        GeoCollectDatabase database = (GeoCollectDatabase) clearStatic(GeoCollectDatabase.class, "INSTANCE");
        if (database != null) {
            database.close();
        }
        RuntimeEnvironment.getApplication().deleteDatabase("GeoCollect.db");
        // Each named class keeps a singleton in a static INSTANCE field; setting it to null makes
        // the next getInstance build a new one for the new test.
        for (String name : new String[]{"data.source.UserRepository", "data.source.MbtilesRepository",
                "data.source.FSRepository", "data.source.local.TrackLocalDataSource",
                "data.source.local.StopPointLocalDataSource", "data.source.local.MbtilesLocalDataSource",
                "data.source.local.UserLocalDataSource"}) {
            clearStatic(Class.forName("com.velbedex.geocollect." + name), "INSTANCE");
        }
        // TrackRepository keeps a static flag as well, reset to false so one test's state does not
        // leak into the next.
        com.velbedex.geocollect.data.source.TrackRepository.dirtyData = false;
    }

    /**
     * Returns the old value so the caller can close it; it throws if the class has no such field.
     */
    private static Object clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }

    /**
     * Runs the main looper until the condition holds, while the app's background threads and the
     * stand-in servers work.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Polls for up to 15 seconds and then fails the test with the given description.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs the tasks posted to the main looper, where AppExecutors delivers callbacks,
            // before checking the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short sleep gives the disk thread and network threads time to finish their
                // work between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Takes the next started intent, fails unless it names the expected class, and builds that
     * activity from the same intent so its extras reach it.
     */
    protected static <T extends Activity> T nextStarted(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Logs in through the login screen as a user would and returns the map screen it opens.
     */
    protected static MapActivity logIn(String username, String password) {
        // setup() takes the activity through create, start and resume, so the form views exist
        // before they are filled.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        type(login.get(), R.id.etUsername, username);
        type(login.get(), R.id.etPassword, password);
        login.get().findViewById(R.id.btnLogin).performClick();
        // The login is answered asynchronously, so this waits until an activity start is recorded;
        // peek leaves it for nextStarted to consume.
        waitFor("the map to open", () -> shadowOf(login.get()).peekNextStartedActivity() != null);
        return nextStarted(MapActivity.class);
    }

    /**
     * Turns GPS on and presses start; Dexter finds the location permission granted.
     */
    protected static LocationManager startTracking(MapActivity map) {
        LocationManager locationManager = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the click so tracking starts with a provider that can
        // deliver fixes.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        click(map, R.id.btnStartStopTrack);
        return locationManager;
    }

    /**
     * A GPS fix one second after the last one, the interval the service asks for.
     */
    protected static void fix(LocationManager locationManager, double latitude, double longitude, float speed) {
        // Advances the main looper's clock by one second first, so successive fixes are one second
        // apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        // Every fix is given an accuracy of 5.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        // Elapsed realtime is taken from the same clock the looper just advanced.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Delivers the fix to the listeners registered with this LocationManager, including the
        // one the service registers in startTracking.
        shadowOf(locationManager).simulateLocation(location);
        // Runs the work the fix posted to the main thread before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stores a logged profile as a past login left it.
     */
    protected static void storeProfile(String username, String password) throws Exception {
        // Sends the same identifier and password fields that LoginRequestModel writes.
        RequestBody body = RequestBody.create(MediaType.parse("application/json"),
                new JSONObject().put("identifier", username).put("password", password).toString());
        Request request = new Request.Builder().url("https://geocollect.example:1337/auth/local").post(body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The whole response body is stored unparsed under USER_PROFILE.
            Prefs.putString("USER_PROFILE", response.body().string());
        }
    }

    /**
     * Sets the text only; nothing posted to the main looper is run.
     */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // Clicks and then idles the main looper, so work the click posted there is done on return.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses a button of the dialog on top, as a user answers it.
     */
    protected static void answerDialog(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idles after the press so the dialog's handlers have finished before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * The view of a list's row, once the list has laid it out.
     */
    protected static View row(Activity activity, int recyclerViewId, int position) {
        // A fixed 1000 by 2000 pixel measure and layout makes the RecyclerView bind its visible
        // rows, so the holder for position can be found.
        RecyclerView list = activity.findViewById(recyclerViewId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        // Throws NullPointerException if position has no bound holder, for example when it lies
        // beyond the rows laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static int rows(FragmentActivity activity, int recyclerViewId) {
        RecyclerView list = activity.findViewById(recyclerViewId);
        // A list with no adapter yet counts as having no rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Reads an answer of the stand-in server, as the app would.
     */
    protected static String get(String url) throws Exception {
        // Runs on the calling thread and returns the body as a string, whatever the status code.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }

    protected static JSONArray getArray(String path) throws Exception {
        // The path is appended to the server's base address and the body must be a JSON array.
        return new JSONArray(get("https://geocollect.example:1337/" + path));
    }

    /**
     * Reads the app's database as its data sources do, off the main thread.
     */
    protected static <T> T fromDatabase(Function<GeoCollectDatabase, T> read) throws Exception {
        // The read runs on a new thread because the database is built without
        // allowMainThreadQueries, so Room rejects queries on the main thread.
        FutureTask<T> task = new FutureTask<>(() -> read.apply(GeoCollectDatabase.getInstance(RuntimeEnvironment.getApplication())));
        new Thread(task).start();
        // Waits at most 10 seconds; an exception inside the read arrives wrapped in an
        // ExecutionException.
        return task.get(10, TimeUnit.SECONDS);
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's exact class, so a field declared in a
        // superclass is not found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
