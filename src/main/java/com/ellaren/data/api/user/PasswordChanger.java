/*
 * Sends a password change through UserService and turns the outcome into one of three callback
 * calls posted to the activity's UI thread. These are onSuccess, onUnauthorized for an expired
 * session, or onFailure with the text from Utils.getMessageString. The activity and callback are
 * fixed at construction, so one instance can send several changes in turn.
 */
package com.ellaren.data.api.user;

import android.app.Activity;

import com.ellaren.chat.listener.PasswordChangeCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.service.UserService;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.SentryLogger;

/**
 * Changes the logged-in user's password. The callback runs on the UI thread; onFailure gets the
 * server message or the result code text.
 */
public class PasswordChanger {

    private final Activity activity;
    private final PasswordChangeCallback callback;

    public PasswordChanger(Activity activity, PasswordChangeCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void changePassword(String currentPassword, String newPassword) {
        try {
            UserService.changePassword(activity.getApplicationContext(), currentPassword, newPassword, new ApiCaller.ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                }

                @Override
                public void onError(final Object result) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The session check comes first; any other error result becomes the
                            // onFailure text.
                            if (Utils.isUnauthorized(result)) {
                                callback.onUnauthorized();
                            } else {
                                callback.onFailure(Utils.getMessageString(result));
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            SentryLogger.logError(e);
            // If the call throws before the request is sent, onFailure runs on the caller's thread
            // rather than through runOnUiThread. It receives getMessageString applied to the
            // exception message.
            callback.onFailure(Utils.getMessageString(e.getMessage()));
        }
    }
}
