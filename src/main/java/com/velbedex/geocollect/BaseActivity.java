/*
 * Base activity that gives subclasses a toolbar and a navigation drawer, which moves between
 * screens, shows the logged user and handles logout and exit. A subclass sets its layout, then
 * calls setupToolbar and then setupDrawer, because both look up views by id. Tapping the toolbar
 * menu icon opens the drawer through mDrawerLayout, which only setupDrawer assigns. Logout and
 * exit each ask for confirmation in a dialog before they act.
 */
package com.velbedex.geocollect;

import static com.velbedex.geocollect.appconstants.AppConstant.KEY_USER_PROFILE;
import static com.velbedex.geocollect.appconstants.AppConstant.VERSION_RELEASE_URL;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.velbedex.geocollect.data.Injection;
import com.velbedex.geocollect.data.User;
import com.velbedex.geocollect.ui.login.LoginActivity;
import com.velbedex.geocollect.ui.map.MapActivity;
import com.velbedex.geocollect.ui.profile.ProfileActivity;
import com.velbedex.geocollect.ui.province.ProvinceActivity;
import com.velbedex.geocollect.ui.report.ReportActivity;
import com.velbedex.geocollect.ui.setting.SettingActivity;
import com.velbedex.geocollect.ui.support.SupportActivity;
import com.velbedex.geocollect.ui.track_history.TrackHistoryActivity;
import com.google.android.material.navigation.NavigationView;
import com.pixplicity.easyprefs.library.Prefs;

/**
 * The base class for all activities in the application.
 * The main responsibility is activating the navigation drawer.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Assigned in setupDrawer and used by the toolbar home button, the header close button and the
     * item handler.
     */
    protected DrawerLayout mDrawerLayout;

    /**
     * Found inside the drawer's content by setupDrawerContent, and tapping it opens the release
     * page.
     */
    protected TextView mtvVersion;

    /**
     * Has to be called by activities that want to activate the navigation drawer.
     */
    protected void setupToolbar() {
        // Precondition: the current layout must contain R.id.toolbar, so setContentView has to run
        // first.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // Replaces the back arrow with a menu icon; its tap arrives as android.R.id.home in
            // onOptionsItemSelected, which opens the drawer.
            ab.setHomeAsUpIndicator(R.drawable.ic_menu);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void setupDrawer() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerLayout.setStatusBarBackground(R.color.white);

        // The navigation view is optional: menu handling is wired only when the layout has one.
        NavigationView navigationView = findViewById(R.id.nav_view);
        if (navigationView != null) {
            setupDrawerContent(navigationView);
        }

        // get current user
        User user = Injection.provideUserRepository(this).getLoggedUser();

        // Display user information in the navigation header
        if(navigationView == null) {
            // Without a navigation view the header is never filled and only this message is shown.
            Toast.makeText(this, "Cannot init navigation view", Toast.LENGTH_LONG).show();
        } else {
            // Header index 0 is the first header view added to the navigation view.
            View navigationHeader = navigationView.getHeaderView(0);
            TextView textView =  navigationHeader.findViewById(R.id.tvVehicalId);
            // With no logged user both labels keep whatever text the layout gives them.
            if (user != null){
                textView.setText(user.getVehicalId());
            }

            textView =  navigationHeader.findViewById(R.id.tvVehicalType);
            if (user != null){
                textView.setText(user.getVehicalType());
            }

            View closeButton =  navigationHeader.findViewById(R.id.btnClose);
            closeButton.setOnClickListener(v -> mDrawerLayout.closeDrawers());
        }
    }

    private void setupDrawerContent(@NonNull final NavigationView navigationView) {
        mtvVersion = navigationView.findViewById(R.id.tvVersion);
        mtvVersion.setPaintFlags(mtvVersion.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The two parts are joined with no separator, so any space must come from the string
        // resource.
        mtvVersion.setText(String.format("%s%s", getString(R.string.version), BuildConfig.VERSION_NAME));
        mtvVersion.setOnClickListener(v -> openVersionReleaseUrl());

        navigationView.setNavigationItemSelectedListener(menuItem -> {

            // Each screen item starts its activity only if the current activity is not already of
            // that type, so picking the current screen starts nothing.
            switch (menuItem.getItemId()) {
                case R.id.btnSupport:
                    if (!(BaseActivity.this instanceof SupportActivity)) {
                        startActivity(new Intent(BaseActivity.this, SupportActivity.class));
                    }
                    break;
                case R.id.btnReport:
                    if (!(BaseActivity.this instanceof ReportActivity)) {
                        startActivity(new Intent(BaseActivity.this, ReportActivity.class));
                    }
                    break;
                case R.id.btnTrackHistory:
                    if (!(BaseActivity.this instanceof TrackHistoryActivity)) {
                        startActivity(new Intent(BaseActivity.this, TrackHistoryActivity.class));
                    }
                    break;
                case R.id.btnMbtiles:
                    if (!(BaseActivity.this instanceof ProvinceActivity)) {
                        startActivity(new Intent(BaseActivity.this, ProvinceActivity.class));
                    }
                    break;
                case R.id.btnProfile:
                    if (!(BaseActivity.this instanceof ProfileActivity)) {
                        startActivity(new Intent(BaseActivity.this, ProfileActivity.class));
                    }
                    break;
                case R.id.btnSetting:
                    if (!(BaseActivity.this instanceof SettingActivity)) {
                        startActivity(new Intent(BaseActivity.this, SettingActivity.class));
                    }
                    break;
                // Logout and Exit only open confirmation dialogs here; the real work runs in their
                // positive buttons.
                case R.id.btnLogout:
                    logout();
                    break;

                case R.id.btnExit:
                    exitApp();
                    break;
            }

            // Runs after every item but Logout and Exit, which ask first, so any other screen than
            // MapActivity closes and MapActivity stays underneath the new one.
            if (!(BaseActivity.this instanceof MapActivity)
                    && menuItem.getItemId() != R.id.btnLogout && menuItem.getItemId() != R.id.btnExit) {
                // Trace: picking Report while in SupportActivity starts ReportActivity and then
                // finishes SupportActivity; picking Support there starts nothing but still
                // finishes it.
                finish();
            }

            // Returning true from this listener keeps the item shown as selected.
            menuItem.setChecked(true);
            mDrawerLayout.closeDrawers();

            return true;
        });
    }

    /**
     * Sends an ACTION_VIEW intent, so the page opens in whatever app handles the link.
     */
    private void openVersionReleaseUrl() {
        Uri uri = Uri.parse(VERSION_RELEASE_URL);
        Intent browser = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(browser);
    }

    private void logout() {
        // The dialog can't be cancelled, so only its two buttons close it.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Bạn có thực sự muốn thoát?");
        alertDialogBuilder.setMessage("Bấm Có để thoát!")
                .setCancelable(false)
                .setPositiveButton("Có",
                        (dialog, id) -> {
                            Intent intent = new Intent(BaseActivity.this, LoginActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // The stored profile is removed, and LoginActivity starts with
                            // NEW_TASK and CLEAR_TASK, which clears the back stack so Back can't
                            // return to signed-in screens.
                            Prefs.remove(KEY_USER_PROFILE);
                            startActivity(intent);
                        })
                .setNegativeButton("Không",
                        (dialog, id) -> dialog.cancel());

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void exitApp() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Bạn có thực sự muốn thoát?");
        alertDialogBuilder.setMessage("Bấm Có để thoát!")
                .setCancelable(false)
                .setPositiveButton("Có",
                        (dialog, id) -> {
                            // exit the app
                            moveTaskToBack(true);
                            // After the task moves to the background, the app ends its own
                            // process.
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(1);
                        })
                .setNegativeButton("Không",
                        (dialog, id) -> dialog.cancel());

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the toolbar_actions items to the options menu before the superclass handles it.
        getMenuInflater().inflate(R.menu.toolbar_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This id comes from the menu icon set in setupToolbar and opens the drawer from the
            // start edge; other items go to the superclass.
            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
