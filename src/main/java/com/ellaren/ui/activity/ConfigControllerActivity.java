/*
 * Settings screen. It builds a list of rows whose positions drive onSettingSelected, which opens
 * the matching screen for a result or, for the last row, starts logout. The terms row appears only
 * when WhiteLabelService enables it, and onSettingSelected checks the same setting so that
 * positions match the list. Logout goes through LogoutService with logoutCallback, which on
 * success sets result 1800 and finishes. The update button shows only when UpdateChecker's
 * preferences flag an available update.
 */
package com.ellaren.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.api.LogoutCallback;
import com.ellaren.api.LogoutService;
import com.ellaren.data.api.update.UpdateChecker;
import com.ellaren.chat.handler.config.ConfigItemClickListener;
import com.ellaren.chat.listener.ConfigSettingListener;
import com.ellaren.core.view.Utils;
import com.ellaren.data.WhiteLabelService;
import com.ellaren.model.ConfigItem;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.DrawableDividerDecoration;
import com.ellaren.util.RecyclerViewHelper;
import com.ellaren.util.SentryLogger;
import com.ellaren.util.ViewHelper;
import com.solucoes.clean.R;

import java.util.ArrayList;

public class ConfigControllerActivity extends WhitelabelActivity implements ConfigSettingListener {
    private AnalyticsTracker analytics;

    /**
     * Success is ignored once the activity is no longer active. The 1800 result it sets is the
     * same code this screen treats as a logout signal in onActivityResult.
     */
    private LogoutCallback logoutCallback = new LogoutCallback() {
        @Override
        public void onLogout(boolean isSessionExpired) {
            if (!Utils.activityIsActive(ConfigControllerActivity.this)) {
                return;
            }
            SentryLogger.addBreadcrumb("ConfigControllerActivity Disconnected the application");
            dismissProgress();
            Toast.makeText(ConfigControllerActivity.this, getResources().getString(R.string.logout_success), Toast.LENGTH_SHORT).show();
            setResult(1800);
            finish();
        }

        @Override
        public void onLogoutError() {
            dismissProgress();
            Toast.makeText(ConfigControllerActivity.this, R.string.error_title, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 is used for both the dashboard and the terms screens, so a 1800 result
        // from either one calls reopenLogin.
        if (requestCode == 4) {
            if (resultCode == 1800) {
                reopenLogin();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Always finishes with RESULT_OK, unlike the 1800 result set after logout.
        SentryLogger.addBreadcrumb("ConfigControllerActivity onbackpressed");
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SentryLogger.addBreadcrumb("ConfigControllerActivity created");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        analytics = new AnalyticsTracker(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView configTitle = findViewById(R.id.icon_title);

        RecyclerView recycler = findViewById(R.id.recycler_config);
        TextView versionText = findViewById(R.id.txt_version);
        Button updateBtn = findViewById(R.id.btn_update);

        analytics.logAccess("settings_access");
        ViewHelper.setupToolbar(this, toolbar);
        ViewHelper.setTextOrHide(configTitle, getResources().getString(R.string.settings), getResources().getColor(R.color.white));
        RecyclerViewHelper.createLinearLayoutManager(this, recycler);
        recycler.addItemDecoration(new DrawableDividerDecoration(getResources()));

        // Each row's id is the list size at the moment it is added, so ids equal positions: 0
        // account, 1 dashboard, 2 notifications and 3 config.
        ArrayList<lib.recycler.adapter.base.model.ListItem> configuration_list = new ArrayList<>();
        configuration_list.add(new ConfigItem(configuration_list.size(), getString(R.string.user_account), R.mipmap.ic_arrow));
        configuration_list.add(new ConfigItem(configuration_list.size(), getString(R.string.menu_dashboard), R.mipmap.ic_arrow));
        configuration_list.add(new ConfigItem(configuration_list.size(), getString(R.string.notification), R.mipmap.ic_arrow));
        configuration_list.add(new ConfigItem(configuration_list.size(), getString(R.string.config), R.mipmap.ic_arrow));
        // The terms row is added only when isTermsOfUseEnabled returns true. It then takes position 4
        // and pushes the last row to 5.
        if (WhiteLabelService.isTermsOfUseEnabled(this)) {
            configuration_list.add(new ConfigItem(configuration_list.size(), getString(R.string.terms_use), R.mipmap.ic_arrow));
        }
        // The last row's label is entry 5 of the config string array, whatever position the row
        // ends up at.
        configuration_list.add(new ConfigItem(configuration_list.size(), getResources().getStringArray(R.array.config)[5], R.mipmap.ic_arrow));
        recycler.setAdapter(new lib.recycler.adapter.base.adapter.ListItemAdapter(configuration_list, new lib.recycler.adapter.base.renderer.RendererFactory(new ConfigItemClickListener(this)),
                LayoutInflater.from(this)));
        // An IllegalArgumentException while shaping the toolbar is only logged, so the screen
        // still opens.
        try {
            Utils.setShape(toolbar, WhiteLabelService.getWhiteLabel(getApplicationContext()));
        } catch (IllegalArgumentException e) {
            SentryLogger.logError(e);
        }
        ViewHelper.setStatusBarColorToned(this, WhiteLabelService.getWhiteLabel(this));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        versionText.setText(getResources().getString(R.string.version) + ": 5.15.0");
        versionText.setVisibility(View.VISIBLE);

        // A missing flag reads as false, which leaves the update button hidden.
        SharedPreferences prefs = getSharedPreferences(UpdateChecker.PREFS_NAME, MODE_PRIVATE);
        if (prefs == null) return;
        boolean isUpdateNeeded = prefs.getBoolean(UpdateChecker.KEY_UPDATE_AVAILABLE, false);
        if (isUpdateNeeded) {
            updateBtn.setVisibility(View.VISIBLE);
            if (updateBtn.getVisibility() == View.VISIBLE) {
                updateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        analytics.logTap("settings_update_tap");
                        new UpdateChecker().startUpdate(ConfigControllerActivity.this);
                    }
                });
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through onBackPressed, so it also returns RESULT_OK.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Positions map to a screen and request code: 0 opens SettingsUser (1), 1 opens Mosaic (4), 2
     * opens NotificationHistoryActivity (2), and 3 opens SettingsPushNotificationActivity (3).
     * Position 4 opens TermsOfUseActivity (4) only when terms are enabled. Every other position,
     * such as 4 with terms off or 5 with terms on, starts logout.
     */
    @Override
    public void onSettingSelected(int position) {
        Intent intent = null;
        int requestCode = -1;
        if (position == 0) {
            analytics.logTap("settings_profile_tap");
            intent = new Intent(this, SettingsUser.class);
            requestCode = 1;
        } else if (position == 1) {
            analytics.logTap("settings_mosaic_tap");
            intent = new Intent(this, Mosaic.class);
            requestCode = 4;
        } else if (position == 2) {
            analytics.logTap("settings_panic_tap");
            intent = new Intent(this, NotificationHistoryActivity.class);
            requestCode = 2;
        } else if (position == 3) {
            analytics.logTap("settings_notifications_tap");
            intent = new Intent(this, SettingsPushNotificationActivity.class);
            requestCode = 3;
        } else {
            if (WhiteLabelService.isTermsOfUseEnabled(this) && position == 4) {
                analytics.logTap("settings_terms_tap");
                intent = new Intent(this, TermsOfUseActivity.class);
                requestCode = 4;
            } else {
                analytics.logTap("settings_logout_tap");
                SentryLogger.addBreadcrumb("ConfigControllerActivity logout required");
                showProgress();
                // Logout leaves requestCode at -1, so no activity is started; the outcome arrives
                // through logoutCallback.
                new LogoutService(this, false, logoutCallback);
            }
        }
        if (requestCode == -1) {
            return;
        }
        startActivityForResult(intent, requestCode);
    }
}
