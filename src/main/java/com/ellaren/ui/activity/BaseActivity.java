package com.ellaren.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ellaren.AppConfig;
import com.ellaren.api.BottomMenuBuilder;
import com.ellaren.api.DeviceBrand;
import com.ellaren.api.MenuLoadListener;
import com.ellaren.api.SessionListener;
import com.ellaren.api.StartupChecker;
import com.ellaren.camera.fragment.MyCamerasFragment;
import com.ellaren.camera.fragment.MyVideosFragment;
import com.ellaren.data.UserService;
import com.ellaren.data.WhiteLabelService;
import com.ellaren.domain.broadcasts.GpsService;
import com.ellaren.fragment.ChatGroupsFragment;
import com.ellaren.model.Camera2;
import com.ellaren.model.User2;
import com.ellaren.model.Whitelabel;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.SentryLogger;
import com.ellaren.util.ViewHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.solucoes.clean.R;

/**
 * The home screen after login. The bottom navigation (built by BottomMenuBuilder) shows videos
 * (0), cameras (1) or chat (5) in R.id.myFrameLayout, and opens the settings (2) and the smart
 * camera wizard (4). The toolbar menu holds the search field the fragments hook into.
 */
public class BaseActivity extends WhitelabelActivity implements MenuLoadListener {

    /** Request codes of the screens started from here. */
    static final int MORE_REQUEST = 2;
    static final int TERMS_REQUEST = 3;
    static final int WIZARD_REQUEST = 4;
    static final int CHAT_REQUEST = 1002;

    /** The menu id of the tab on screen; cameras first. */
    public static int selectedMenuItem = 1;
    /** Request code of the camera deletion screen, answered with RESULT_OK once it is deleted. */
    public static int deleteRequestCode = 1010;
    /** True between onStart and onStop. */
    public static boolean isStarted;
    private static long clicksBlockedUntil;

    public AnalyticsTracker analytics;
    private BottomNavigationView navigation;
    private ImageView toolbarLogo;
    private Toolbar toolbar;
    private boolean gpsBound;

    /**
     * True while a click block set by blockClicksFor is running.
     */
    public static boolean blockMultipleClicks() {
        return SystemClock.elapsedRealtime() < clicksBlockedUntil;
    }

    public static void blockClicksFor(int millis) {
        clicksBlockedUntil = SystemClock.elapsedRealtime() + millis;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SentryLogger.addBreadcrumb("BaseActivity created");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        User2 user = UserService.getUser(this);
        if (user == null) {
            openLogin(extras, false);
            finish();
            return;
        }

        analytics = new AnalyticsTracker(this);
        toolbar = findViewById(R.id.toolbar);
        toolbarLogo = findViewById(R.id.toolbar_image_top);
        navigation = findViewById(R.id.bottom_navigation);

        ViewHelper.setupToolbarWithHome(this, toolbar, false);
        ViewHelper.setStatusBarColorToned(this, WhiteLabelService.getWhiteLabel(this));
        ViewHelper.setNavigationTextColors(this, navigation);
        ViewHelper.addStatusShortcut(this);

        navigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                return selectMenuItem(item.getItemId());
            }
        });
        // The cameras tab shows its stored rows first, then asks the server for the list.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                if (f instanceof MyCamerasFragment) ((MyCamerasFragment) f).loadCameras();
            }
        }, false);
        new BottomMenuBuilder(this, this).buildMenu(navigation);

        if (user.getPermissions().isLocationEnabled() && user.isAllowSendLocation()) {
            gpsBound = bindService(new Intent(this, GpsService.class), gpsConnection, Context.BIND_AUTO_CREATE);
        }

        // A user who has not accepted the whitelabel's terms yet must do so first.
        if (WhiteLabelService.isTermsOfUseEnabled(this) && UserService.hasNotAcceptedTerms()) {
            startActivityForResult(new Intent(this, TermsOfUseActivity.class), TERMS_REQUEST);
        }

        openNotificationTarget();
    }

    /**
     * Shows the remembered tab once the items exist.
     */
    @Override
    public void onMenuLoaded() {
        if (navigation.getMenu().findItem(selectedMenuItem) == null) {
            selectedMenuItem = 1;
        }
        navigation.setSelectedItemId(selectedMenuItem);
    }

    /**
     * Returns whether the item becomes the selected one: the tabs do, the items that open another
     * screen do not.
     */
    private boolean selectMenuItem(int itemId) {
        Fragment fragment;
        switch (itemId) {
            case 0:
                fragment = new MyVideosFragment();
                break;
            case 1:
                fragment = new MyCamerasFragment();
                break;
            case 5:
                ChatGroupsFragment chat = new ChatGroupsFragment();
                chat.setActive(true);
                fragment = chat;
                break;
            case 2:
                startActivityForResult(new Intent(this, ConfigControllerActivity.class), MORE_REQUEST);
                return false;
            case 4:
                openSmartCamWizard();
                return false;
            default:
                return false;
        }

        selectedMenuItem = itemId;
        showFragment(fragment, itemId);
        ViewHelper.tintBottomMenu(this, navigation.getMenu(), selectedMenuItem);
        return true;
    }

    /**
     * The wizard configures the brand the whitelabel sells.
     */
    private void openSmartCamWizard() {
        Whitelabel whitelabel = WhiteLabelService.getWhiteLabel(this);
        DeviceBrand brand = whitelabel != null && whitelabel.isZowee() ? DeviceBrand.ZOWEE : DeviceBrand.INTELBRAS_IC3;
        Intent intent = new Intent(this, ConfigureSmartCamActivity.class);
        intent.putExtra("camera_enum", brand);
        startActivityForResult(intent, WIZARD_REQUEST);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_base, menu);
        applyWhitelabel(null, toolbarLogo, toolbar, null, AppConfig.with(this), menu.getItem(0));
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1800: the user logged out in the settings, or a screen found the session expired.
        if (resultCode == 1800) {
            reopenLogin();
            return;
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(selectedMenuItem));
        if (requestCode == deleteRequestCode && resultCode == RESULT_OK && fragment instanceof MyCamerasFragment) {
            ((MyCamerasFragment) fragment).removeSelectedCamera();
        } else if (requestCode == WIZARD_REQUEST && resultCode == RESULT_OK && fragment instanceof MyCamerasFragment) {
            ((MyCamerasFragment) fragment).loadCameras();
        } else if (requestCode == CHAT_REQUEST && fragment instanceof ChatGroupsFragment) {
            ((ChatGroupsFragment) fragment).refreshList();
        }
    }

    /**
     * Public so the fragments can send the user back to login.
     */
    @Override
    public void reopenLogin() {
        super.reopenLogin();
    }

    /**
     * Loading failed; the lists keep what they had stored.
     */
    public void showSyncMessage() {
        Toast.makeText(this, R.string.cant_sync, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reloads the whitelabel when it could not be read at start, then rebuilds the menu with it.
     */
    public void retryLoadIfNeeded() {
        if (WhiteLabelService.getWhiteLabel(this) != null) {
            return;
        }
        new StartupChecker(this, new SessionListener() {
            @Override
            public void onUnauthorized() {
                reopenLogin();
            }

            @Override
            public void onFailure(Object result) {
            }

            @Override
            public void onSuccess() {
                if (isActive()) {
                    new BottomMenuBuilder(BaseActivity.this, BaseActivity.this).buildMenu(navigation);
                }
            }
        });
    }

    public void openCamera(Camera2 camera) {
        openPlayer(this, camera);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStarted = true;
    }

    @Override
    protected void onStop() {
        isStarted = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (gpsBound) {
            stopGps();
            unbindService(gpsConnection);
            gpsBound = false;
        }
        super.onDestroy();
    }
}
