package com.ellaren.data.api.user;

import android.app.Activity;

import com.ellaren.api.UserParser;
import com.ellaren.chat.listener.ScanCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.data.UserService;
import com.ellaren.model.User2;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.SentryLogger;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Saves changes to the logged-in user's profile and settings through the profile update call, and
 * stores the user the server answers with on success. Callback mapping (on the UI thread):
 * onSaved(user) on success, onUnauthorized when the session expired, onEmailTaken when the email
 * is taken, onPhoneTaken when the phone is taken, onError for any other failure.
 */
public class SettingsSaver {

    private final Activity activity;
    private final ScanCallback callback;

    public SettingsSaver(Activity activity, ScanCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void saveUser(String name, String email, String nickname, String phone) {
        User2 user = loadUser();
        if (user == null) {
            return;
        }
        user.setName(name);
        user.setEmail(email);
        user.setNickname(nickname);
        user.setPhone(phone);
        send(user);
    }

    public void savePushSettings(boolean all, boolean movement, boolean status, boolean panic,
                                 boolean chat, boolean neural, boolean allowSendLocation) {
        User2 user = loadUser();
        if (user == null) {
            return;
        }
        user.setPushAllEnable(all);
        user.setPushMovement(movement);
        user.setPushStatus(status);
        user.setPushPanic(panic);
        user.setPushChat(chat);
        user.setPushNeural(neural);
        user.setAllowSendLocation(allowSendLocation);
        send(user);
    }

    /**
     * Saves whether the user's location may be sent with alerts.
     */
    public void save(boolean allowSendLocation) {
        User2 user = loadUser();
        if (user == null) {
            return;
        }
        user.setAllowSendLocation(allowSendLocation);
        send(user);
    }

    /**
     * Reads the stored user again before changing it. Without a stored user the session is gone
     * and onUnauthorized is called.
     */
    private User2 loadUser() {
        User2 user = UserService.loadUser(activity, true);
        if (user == null) {
            callback.onUnauthorized();
        }
        return user;
    }

    private void send(final User2 user) {
        try {
            com.ellaren.domain.service.UserService.updateUserProfile(activity.getApplicationContext(), user, new ApiCaller.ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    // The reply is the user as the server saved it; without one the sent values stand.
                    User2 saved = UserParser.parseUser((JsonNode) result, null);
                    final User2 shown = saved != null ? saved : user;
                    UserService.addUser(activity, shown);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSaved(shown);
                        }
                    });
                }

                @Override
                public void onError(final Object result) {
                    // The cached user may carry the unsaved values, so it is read again.
                    UserService.loadUser(activity, true);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (Utils.isUnauthorized(result)) {
                                callback.onUnauthorized();
                            } else if (Utils.isEmailAlreadyRegister(result)) {
                                callback.onEmailTaken();
                            } else if (Utils.isPhoneAlreadyRegister(result)) {
                                callback.onPhoneTaken();
                            } else {
                                callback.onError();
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            SentryLogger.logError(e);
            callback.onError();
        }
    }
}
