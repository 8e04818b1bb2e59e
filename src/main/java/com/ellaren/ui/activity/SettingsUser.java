/*
 * Shows the account settings list, made of a user row and a change-password row, and saves profile
 * edits through SettingsSaver and password changes through PasswordChanger. loadItems rebuilds the
 * rows from the stored user, and UserConfigAdapter is handed this activity as its ConnectCallback,
 * so row events arrive in onUserEdited, onConfigClick and onCancel. Edited values wait in the
 * pending fields until the save button calls saveEdit, while cancel rebuilds the rows. One lazily
 * created spring drives the editor bar: its listener is attached only while the window is, and it
 * slides the editor in and fades the toolbar as the value moves. Result callbacks dismiss the
 * progress indicator and show a toast on the UI thread.
 */
package com.ellaren.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.AppConfig;
import com.ellaren.EllarenApplication;
import com.ellaren.dialog.ChangePasswordDialog;
import com.ellaren.chat.listener.ConnectCallback;
import com.ellaren.chat.listener.PasswordChangeCallback;
import com.ellaren.chat.listener.ScanCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.data.api.user.PasswordChanger;
import com.ellaren.data.api.user.SettingsSaver;
import com.ellaren.model.ConfigHeader;
import com.ellaren.model.ConfigItem;
import com.ellaren.model.ConfigUser;
import com.ellaren.model.User2;
import com.ellaren.data.UserService;
import com.ellaren.data.WhiteLabelService;
import com.ellaren.ui.adapter.UserConfigAdapter;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.DrawableDividerDecoration;
import com.ellaren.util.RecyclerViewHelper;
import com.ellaren.util.SentryLogger;
import com.ellaren.util.ViewHelper;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.solucoes.clean.R;

import lib.recycler.adapter.base.model.ListItem;

import java.util.ArrayList;

/**
 * User account settings. Edits reported through onUserEdited slide the save/cancel editor in. The
 * spring runs from 0 (hidden) to 1 (shown).
 */
public class SettingsUser extends WhitelabelActivity implements ConnectCallback {

    private Toolbar toolbar;
    private TextView titleView;
    private RecyclerView list;
    private FrameLayout editorContainer;
    private ImageView cancelButton;
    private TextView saveButton;

    /**
     * The same list object is handed to UserConfigAdapter in onCreate, and loadItems clears and
     * refills it in place rather than replacing it.
     */
    private ArrayList<ListItem> items;
    /**
     * Copied from onUserEdited's own flag, so the editor can be open while this is false; save
     * then sends nothing.
     */
    private boolean hasChanges = false;
    /**
     * Pixel distance the editor is pushed down when the spring is at 0.
     */
    private int toolbarHeight;
    private Spring spring;

    /**
     * Held from the last onUserEdited until saveEdit. They are passed to saveUser in this same order.
     */
    private String pendingName;
    private String pendingEmail;
    private String pendingNickname;
    private String pendingPhone;

    /**
     * The user row object in the current items; each loadItems that finds a user replaces it with
     * a new one.
     */
    private ConfigUser userItem;
    private AnalyticsTracker analytics;

    /**
     * onUserEdited and onCancel compare this exactly with 0 and 1, so a call made while the spring
     * sits between those values changes nothing.
     */
    private double getSpringProgress() {
        return getSpring().getCurrentValue();
    }

    /**
     * Rebuilds the rows from the stored user, which drops any edits, and forgets the pending ones
     * so a later save sends nothing. The editor is closed by the rebound user row (onCancel).
     */
    private void cancelEdit() {
        if (!isActive()) return;

        SentryLogger.addBreadcrumb("SettingsUser edition canceled");
        hasChanges = false;
        loadItems();
    }

    /**
     * Nothing is sent unless onUserEdited reported changes. Callback mapping: onUnauthorized
     * goes to login, onError gives the generic error, onEmailTaken gives the
     * email-in-use message, and onPhoneTaken gives the phone-in-use message.
     */
    private void saveEdit() {
        if (!hasChanges)
            return;

        SentryLogger.addBreadcrumb("SettingsUser edition saved");
        showProgress();

        new SettingsSaver(this, new ScanCallback() {
            @Override
            public void onFound() {
                // não faz nada
            }

            @Override
            public void onUnauthorized() {
                SentryLogger.addBreadcrumb("SettingsUser unauthorized");
                reopenLogin();
            }

            @Override
            public void onError() {
                showUpdateFailed(R.string.error_update_user);
            }

            @Override
            public void onEmailTaken() {
                showUpdateFailed(R.string.email_used);
            }

            @Override
            public void onSaved(User2 user) {
                onUserUpdated(user);
            }

            @Override
            public void onPhoneTaken() {
                showUpdateFailed(R.string.phone_used);
            }
        }).saveUser(pendingName, pendingEmail, pendingNickname, pendingPhone);
    }   //      END saveEdit()

    private void showToast(@StringRes int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }   //      END showToast()

    /**
     * Created once on first use with bounciness 0 and speed 20; every caller shares this instance
     * and its listener.
     */
    private Spring getSpring() {
        if (spring == null)
            spring = SpringSystem.create().createSpring().setSpringConfig(SpringConfig.fromBouncinessAndSpeed(.0, 20));

        return spring;
    }   //      END getSpring()

    @Override
    public void onUserEdited(String name, String email, String nickname, String phone, boolean hasChanges) {
        // Each call overwrites all four pending values, so only the latest edit is sent.
        this.pendingName = name;
        this.pendingEmail = email;
        this.pendingNickname = nickname;
        this.pendingPhone = phone;

        this.hasChanges = hasChanges;

        // Opens only from fully closed; for example, a second edit while the value is 1 leaves the
        // spring alone.
        if (getSpringProgress() == 0)
            getSpring().setCurrentValue(0).setEndValue(1);
    }   //      END onUserEdited()

    @Override
    public void onConfigClick() {
        analytics.logTap("accSetting_change_pwd");
        // The class name is used as the fragment tag.
        new ChangePasswordDialog().show(getSupportFragmentManager(), ChangePasswordDialog.class.getName());
    }   //      END onConfigClick()

    /**
     * runOnUiThread lets callbacks call this from any thread, and the isActive check drops results
     * that arrive after the activity stops being active.
     */
    public void showUpdateFailed(@StringRes final int message) {
        if (!isActive()) return;

        SentryLogger.addBreadcrumb("SettingsUser update user failed");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                showToast(message);
            }
        });
    }   //      END showUpdateFailed()

    public void onPasswordChangeFailed(final String message) {
        if (!isActive()) return;

        Utils.MyNotifyDataSetChanged(this, list);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the exact code PROFILE_CHANGE_PASSWORD_ERROR_WRONG_PASS gets the
                // wrong-current-password text, and any other message gets the generic one; message
                // must be non-null, since equals is called on it.
                Integer msg = message.equals("PROFILE_CHANGE_PASSWORD_ERROR_WRONG_PASS") ? R.string.invalid_actual_password : R.string.error_password_updated;
                showToast(msg);
                dismissProgress();
            }
        });
    }   //      END onPasswordChangeFailed()

    public void onPasswordUpdated() {
        // Logged before the isActive check, so the breadcrumb is written even when the UI step is
        // skipped.
        SentryLogger.addBreadcrumb("SettingsUser password update");

        if (!isActive()) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(R.string.password_updated);
                dismissProgress();
                onCancel();
            }
        });
    }   //      END onPasswordUpdated()

    @Override
    public void onCancel() {
        // Closes only when fully open at 1, mirroring onUserEdited.
        if (getSpringProgress() == 1)
            getSpring().setCurrentValue(1).setEndValue(0);
    }   //      END onCancel()

    public void onUserUpdated(User2 user) {
        if (!isActive()) return;

        if (user != null) {
            // indexOf gives -1 when userItem is not in the current list, for example after a
            // loadItems that found no user; the returned user is then not shown.
            int position = items.indexOf(userItem);

            if (position != -1) {
                userItem.setUser(user);
                items.set(position, userItem);
            }
        }

        // Rows are refreshed even when user is null, which leaves the old values on screen.
        Utils.MyNotifyDataSetChanged(this, list);
        SentryLogger.addBreadcrumb("SettingsUser update user");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                onCancel();
                showToast(R.string.updated_user);
            }
        });
    }   //      END onUserUpdated()

    private SimpleSpringListener springListener = new SimpleSpringListener() {
        @Override
        public void onSpringUpdate(Spring spring) {
            super.onSpringUpdate(spring);

            // Both are linear maps. At 0 the editor is pushed down by toolbarHeight and the
            // toolbar alpha is 1; at 1 the translation is 0 and the alpha is 0. For example, with
            // toolbarHeight 120 px, a value of 0.25 gives a translation of 90 and an alpha of
            // 0.75.
            float value = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, toolbarHeight, 0);
            float alpha = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, 1, 0);

            editorContainer.setTranslationY(value);
            toolbar.setAlpha(alpha);
        }
    };

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added here and removed in onDetachedFromWindow, so the listener moves views only while
        // the window exists; onCreate has found those views before this.
        getSpring().addListener(springListener);
    }

    @Override
    public void onBackPressed() {
        SentryLogger.addBreadcrumb("SettingsUser onbackpressed");
        // RESULT_OK is set on every back press, whether or not anything was saved.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SentryLogger.addBreadcrumb("SettingsUser created");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_config);

        analytics = new AnalyticsTracker(this);
        analytics.logAccess("accSetting_access");
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.icon_title);

        list = findViewById(R.id.recycler_config);
        editorContainer = findViewById(R.id.container_editor);

        cancelButton = findViewById(R.id.cancel_editor);
        saveButton = findViewById(R.id.save);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelEdit();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveEdit();
            }
        });

        ViewHelper.setupToolbar(this, toolbar);
        ViewHelper.setTextOrHide(titleView, getResources().getString(R.string.user_account), ContextCompat.getColor(this, R.color.white));
        RecyclerViewHelper.createLinearLayoutManager(this, list);

        // Must be read before the spring first moves, because the listener maps the value onto
        // this height.
        toolbarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_height_inverted);
        list.addItemDecoration(new DrawableDividerDecoration(getResources()));

        // If setShape throws IllegalArgumentException, the error is logged and setup carries on
        // without the shape.
        try {
            Utils.setShape(toolbar, WhiteLabelService.getWhiteLabel(this));
        } catch (IllegalArgumentException ex) {
            SentryLogger.logError(ex);
        }

        ViewHelper.setStatusBarColorToned(this, WhiteLabelService.getWhiteLabel(this));

        loadItems();

        // The adapter is created only once and receives the items list that loadItems fills.
        if (list.getAdapter() == null)
            list.setAdapter(new UserConfigAdapter(items, AppConfig.with(this), this));

        // Portrait is forced only below API 26; from 26 on, no orientation is requested here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }   //      END onCreate()

    @Override
    public void onDetachedFromWindow() {
        getSpring().removeListener(springListener);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow behaves exactly like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    public void loadItems() {
        // Does nothing once the activity is no longer active, which leaves the old rows in place.
        if (!Utils.activityIsActive(this)) return;

        if (items == null) items = new ArrayList<>();
        else items.clear();

        try {
            // With a user, the rows are a titled header, the user row, a no-argument header, the
            // password row and a closing no-argument header, five in all. With no user only the
            // password row remains, and its label comes from configs[2] instead of configs[1].
            // When password change is disabled that row is left out, so a user gives four rows and
            // no user gives none.
            String[] headers = getResources().getStringArray(R.array.headers);

            User2 user = UserService.loadUser(this, true);
            boolean hasUser = user != null;

            // header
            if (hasUser) {
                userItem = new ConfigUser();
                userItem.setUser(user);

                items.add(new ConfigHeader(headers[0]));
                items.add(userItem);
                items.add(new ConfigHeader());
            }

            if (!EllarenApplication.passwordChangeDisabled) {
                String[] configs = getResources().getStringArray(R.array.config);

                items.add(new ConfigItem(1, hasUser ? configs[1] : configs[2], R.mipmap.ic_arrow, hasUser));
            }

            // footer
            if (hasUser) {
                items.add(new ConfigHeader());
            }
        } catch (Exception ex) {
            // Any failure, for example a string array shorter than expected, is logged and leaves
            // the rows added so far; the refresh below still runs.
            SentryLogger.logErrorWithMessage(ex, "GetConfigService");
        }

        Utils.MyNotifyDataSetChanged(this, list);
    }   //      END loadItems()

    /**
     * Takes the old and new password; the outcome reaches onPasswordUpdated or
     * onPasswordChangeFailed, or sends the user to login on onUnauthorized.
     */
    public void changePassword(String old, String pwd) {
        showProgress();
        analytics.logTap("passChange_change_tap");

        new PasswordChanger(this, new PasswordChangeCallback() {
            @Override
            public void onUnauthorized() {
                reopenLogin();
            }   //      END onUnauthorized()

            @Override
            public void onFailure(String message) {
                onPasswordChangeFailed(message);
            }   //      END onFailure()

            @Override
            public void onSuccess() {
                onPasswordUpdated();
            }   //      END onSuccess()
        }).changePassword(old, pwd);
    }   //      END changePassword()

}   //      END SettingsUser{}
