/*
 * Turns the push-all setting of the stored user on or off from a shortcut, then closes the
 * shortcut's activity. With no stored user it opens the login screen instead. Otherwise it sends
 * the inverted flag through SettingsSaver, and the callback decides the ending. A successful save
 * redraws the shortcut and names the new state. An expired session logs out before the login
 * opens. Any other failure shows the update error. Each callback except onFound ends by finishing
 * the activity.
 */
package com.ellaren.api.tasks;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.ellaren.api.LogoutCallback;
import com.ellaren.api.LogoutService;
import com.ellaren.chat.listener.ScanCallback;
import com.ellaren.data.UserService;
import com.ellaren.data.api.user.SettingsSaver;
import com.ellaren.model.User2;
import com.ellaren.ui.activity.AuthActivity;
import com.ellaren.util.ViewHelper;
import com.solucoes.clean.R;

/**
 * Behind the "status" shortcut: turns all push notifications off or on (the saver stores the user),
 * redraws the shortcut, tells the user and closes the shortcut's activity.
 */
public class ShortcutReporter {

    public void execute(final Activity activity) {
        final User2 user = UserService.getUser(activity);
        if (user == null) {
            openLogin(activity);
            return;
        }
        // The sent value is the inverse of the stored one: stored true sends false and later shows
        // status_notification_disable, and stored false sends true and shows
        // status_notification_enable.
        final boolean pushAll = !user.isPushAllEnable();
        // Only the all-notifications flag changes; every other push flag and the location setting
        // are sent with their stored values, so the save does not reset them.
        new SettingsSaver(activity, new ScanCallback() {
            @Override
            public void onUnauthorized() {
                // As the app's own expired-session path: the stored user goes before the login opens.
                new LogoutService(activity, true, new LogoutCallback() {
                    @Override
                    public void onLogout(boolean removed) {
                        // The login opens whether or not the stored user was removed.
                        openLogin(activity);
                    }

                    @Override
                    public void onLogoutError() {
                        fail(activity);
                    }
                });
            }

            @Override
            public void onError() {
                fail(activity);
            }

            // Nothing happens here, so the activity stays open if the saver reports this outcome.
            @Override
            public void onFound() {
            }

            @Override
            public void onEmailTaken() {
                fail(activity);
            }

            @Override
            public void onSaved(User2 updated) {
                ViewHelper.addStatusShortcut(activity);
                finish(activity, pushAll ? R.string.status_notification_enable
                        : R.string.status_notification_disable);
            }

            @Override
            public void onPhoneTaken() {
                fail(activity);
            }
        }).savePushSettings(pushAll, user.isPushMovement(), user.isPushStatus(), user.isPushPanic(),
                user.isPushChat(), user.isPushNeural(), user.isAllowSendLocation());
    }

    /**
     * Shared by every failure path: one generic message, then the activity closes.
     */
    private static void fail(Activity activity) {
        finish(activity, R.string.error_update_user);
    }

    private static void finish(Activity activity, int message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    /**
     * Finishing keeps the shortcut's activity off the back stack behind the login.
     */
    private static void openLogin(Activity activity) {
        activity.startActivity(new Intent(activity, AuthActivity.class));
        activity.finish();
    }
}
