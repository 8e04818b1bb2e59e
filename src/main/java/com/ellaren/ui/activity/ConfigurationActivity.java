/*
 * Shows a settings list with one location-access toggle and saves its value to the user's
 * settings. The unsaved value lives in gpsEnabled. Taps, the GPS callback, the enable-GPS activity
 * result and the permission result all write it, while applyPanicSetting resets it from
 * storedUser. saveConfiguration sends gpsEnabled through SettingsSaver. On success, storedUser
 * becomes the saved user, and either the location notification is shown or the help shortcut is
 * removed. onResume reverts to the stored value unless the activity is returning from a GPS or
 * permission request that succeeded, which returnedFromSettings marks.
 */
package com.ellaren.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ellaren.chat.listener.GpsCallback;
import com.ellaren.chat.listener.ItemFactory;
import com.ellaren.chat.listener.ScanCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.data.api.user.SettingsSaver;
import com.ellaren.model.MenuItem2;
import com.ellaren.model.User2;
import com.ellaren.data.UserService;
import com.ellaren.data.WhiteLabelService;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.SentryLogger;
import com.ellaren.util.ViewHelper;
import com.google.android.gms.location.LocationServices;
import com.solucoes.clean.R;

public class ConfigurationActivity extends SpringListActivity {

    private ImageView cancelButtonIcon;
    private TextView saveText;

    /**
     * Pending toggle value and the one saveConfiguration sends; it may differ from storedUser
     * until a save succeeds.
     */
    private boolean gpsEnabled;
    /**
     * Stays false until the list is built, so onResume neither reloads the user nor touches the
     * toggle before then.
     */
    private boolean permissionPending = false;
    /**
     * Set when the enable-GPS result or the permission result was positive, so the next onResume
     * keeps gpsEnabled instead of reverting it; onResume clears it on every call.
     */
    private boolean returnedFromSettings = false;

    /**
     * Last saved user: loaded in onCreate, reloaded in onResume and replaced after a successful
     * save; applyPanicSetting reverts the toggle to it.
     */
    private User2 storedUser;
    private AnalyticsTracker tracker;

    /**
     * Passed to Utils.accessGPS when the toggle is switched on, and copies the shared
     * Utils.gpsKitkatEnable flag into gpsEnabled.
     */
    public GpsCallback gpsResultListener = new GpsCallback() {
        @Override
        public void onGpsResult() {
            gpsEnabled = Utils.gpsKitkatEnable;
        }
    };

    /**
     * Overwrites any unsaved toggle change with the value stored on the user, so callers reload
     * storedUser first when they want the latest saved state.
     */
    private void loadGpsState(){
        gpsEnabled = storedUser.isAllowSendLocation();
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();

        loadGpsState();
        // Option id 1 is the only entry, and onItemClick and applyPanicSetting both address the
        // toggle by that id.
        items.add(new MenuItem2(
                1,
                getResources().getString(R.string.access_location),
                gpsEnabled,
                true,
                true
        ));
        // onCreate calls this before the first onResume, so that first resume already reloads the
        // user and reapplies the stored value.
        permissionPending = true;
    }

    @Override
    protected ItemFactory getItemFactory() {
        return new ItemFactory() {
            @Override
            public void onItemClick(MenuItem2 item) {
                animateIn();

                if (item.getOptionId() == 1) {
                    boolean enabled = item.isOn();

                    tracker.logTap("config_panic_changed");
                    // Switching on only updates gpsEnabled here when accessGPS returns true at
                    // once; otherwise the value arrives later through gpsResultListener,
                    // onActivityResult or onRequestPermissionsResult. Switching off needs no
                    // check.
                    if (enabled && !Utils.accessGPS(ConfigurationActivity.this, gpsResultListener)) {
                        return;
                    }
                    gpsEnabled = enabled;
                }
            }

            @Override
            public void onItemLongClick(MenuItem2 item) {
            }
        };
    }

    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.config);
    }

    @Override
    protected void onUpdateConfigSuccess(String caller) {
        super.onUpdateConfigSuccess(caller);
        // The save reply may arrive after the activity is no longer active, and then no UI work is
        // done.
        if(!isActive()) return;


        // A saved "on" shows the location notification, and a saved "off" removes the help
        // shortcut.
        if(gpsEnabled)
            showLocationNotification();
        else
            Utils.removeShortCutRequestHelp(ConfigurationActivity.this);
    }

    @Override
    protected int getTranslationViewId() {
        return R.id.container_editor;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.recycler_config;
    }

    @Override
    protected int getTitleViewId() {
        return R.id.icon_title;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // result of the request to enable GPS
        if (requestCode == Utils.REQUEST_LOCATION) {
            // A refusal also calls Utils.resetApiClientKitkat, while an acceptance marks the
            // return so onResume keeps the new value.
            Utils.gpsKitkatEnable = (resultCode == RESULT_OK);
            gpsEnabled = Utils.gpsKitkatEnable;

            if (Utils.gpsKitkatEnable)
                returnedFromSettings = true;
            else
                Utils.resetApiClientKitkat();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_config);
        this.tracker = new AnalyticsTracker(this);

        // Must be loaded before initRecyclerView, which reads the stored toggle value from this
        // user.
        storedUser = UserService.getUser(this);

        cancelButtonIcon = findViewById(R.id.cancel_editor);
        saveText = findViewById(R.id.save);

        tracker.logAccess("config_panic_access");

        // The cancel icon discards an unsaved toggle change by reapplying the value from
        // storedUser.
        cancelButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyPanicSetting();
            }
        });

        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConfiguration();
            }
        });

        initRecyclerView();

        ViewHelper.setStatusBarColorToned(this, WhiteLabelService.getWhiteLabel(this));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Utils.resetApiClientKitkat();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // location permission request
        if (requestCode == Utils.REQUEST_GPS_LOCATION && grantResults.length > 0) {

            // A single granted entry is enough; for example, results {DENIED, GRANTED} give true.
            boolean granted = false;
            for (int r : grantResults)
                if(r == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                    break;
                }

            gpsEnabled = granted;

            if(gpsEnabled) {
                // Keeps the next onResume from reverting the newly granted value.
                returnedFromSettings = true;

                LocationServices.getFusedLocationProviderClient(this).getLastLocation();
                Utils.locationRequest();

                showLocationNotification();
            }
        }
    }

    @Override
    protected void onResume() {
        // An ordinary resume, not one after a granted request, discards any unsaved toggle change
        // by reloading the user and reapplying its stored value.
        if(permissionPending && !returnedFromSettings) {
            storedUser = UserService.getUser(this);
            applyPanicSetting();
        }
        returnedFromSettings = false;

        super.onResume();
    }

    /**
     * Reverts the toggle to storedUser, matches the location notification or help shortcut to that
     * value, refreshes the list and runs the exit animation.
     */
    void applyPanicSetting() {
        loadGpsState();
        updateToggle(1, gpsEnabled);

        if(gpsEnabled)
            showLocationNotification();
        else
            Utils.removeShortCutRequestHelp(ConfigurationActivity.this);

        notifyDataChanged();

        animateOut();
    }

    void saveConfiguration() {
        SentryLogger.addBreadcrumb("ConfigurationActivity save configuration");

        showProgress();

        // Error, phone-taken and email-taken replies all go to onUpdateConfigFailed, an
        // unauthorized reply reopens the login, and onFound does nothing.
        SettingsSaver client = new SettingsSaver(this, new ScanCallback() {
            @Override
            public void onUnauthorized() {
                reopenLogin();
            }

            @Override
            public void onError() {
                onUpdateConfigFailed("ConfigurationActivity");
            }

            @Override
            public void onPhoneTaken() {
                onUpdateConfigFailed("ConfigurationActivity");
            }

            @Override
            public void onFound() {
            }

            @Override
            public void onEmailTaken() {
                onUpdateConfigFailed("ConfigurationActivity");
            }

            @Override
            public void onSaved(User2 user) {
                // The saved user is what cancel reverts to from now on.
                storedUser = user;
                onUpdateConfigSuccess("ConfigurationActivity");
            }
        });

        // Sends the pending toggle value, not the one held on storedUser.
        client.save(gpsEnabled);
    }
}
