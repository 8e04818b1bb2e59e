package com.ellaren;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ellaren.data.UserService;
import com.ellaren.domain.service.DeviceService;
import com.ellaren.domain.service.EllarenFirebaseMessagingService;
import com.ellaren.network.ApiCaller;
import com.ellaren.network.RequestQueue;
import com.ellaren.util.SentryLogger;

import app.util.DatabaseManager;

/**
 * The Application: opens the database and the notification channels, and holds the app-wide
 * settings, preference keys and the queue of requests in flight.
 */
public class EllarenApplication extends Application {

    /** Only the login tab is shown, without signup. */
    public static boolean loginOnly = false;
    /** One account per install: only the login tab is shown. */
    public static boolean singleAccountMode = false;
    /** The app cannot be used without a stored user. */
    public static boolean loginRequired = false;
    /** The whitelabel is not loaded without a stored user. */
    public static boolean accessRestricted = false;
    /** Signup goes through the phone number screens. */
    public static boolean isPhoneRegistration = false;
    public static boolean passwordChangeDisabled = false;
    /** The whitelabel colours and header are applied. */
    public static boolean whitelabelEnabled = true;

    public static String pushTokenUrl = "https://tenant.video-platform.example/api/mobile/pushToken";
    public static String confirmEmailUrl = "https://tenant.video-platform.example/api/mobile/confirmEmail";
    public static String feedbackUrl = "https://tenant.video-platform.example/api/mobile/feedback";
    public static String settingsUrl = "https://tenant.video-platform.example/api/mobile/settings";
    public static String updateSettingsUrl = "https://tenant.video-platform.example/api/mobile/settings/update";

    /** Keys in each chat group's preferences file (named after the group id). */
    public static final String MESSAGES_COUNT = "MESSAGES_COUNT";
    public static final String LAST_MESSAGE = "LAST_MESSAGE";
    public static final String LAST_MESSAGE_TIMESTAMP = "LAST_MESSAGE_TIMESTAMP";

    private static final RequestQueue requestQueue = new RequestQueue();

    @Override
    public void onCreate() {
        super.onCreate();
        DatabaseManager.getHelper(this);
        EllarenFirebaseMessagingService.createChannels(this);
        SentryLogger.applyUserContext(this);
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /** Logs a database access made on the main thread; it does not stop it. */
    public static void checkMainThreadAccess() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            SentryLogger.logBreadcrumbOnly("Database access on the main thread");
        }
    }

    /**
     * After login: reloads the stored user, binds it to the error reports and registers the push
     * token that was not sent yet. The callback always runs, with onError when the registration
     * fails.
     */
    public static void loadUserData(Activity activity, boolean reload, final ApiCaller.ApiCallback callback) {
        final Context context = activity.getApplicationContext();
        UserService.loadUser(context, reload);
        SentryLogger.applyUserContext(context);

        final SharedPreferences prefs = context.getSharedPreferences("FCM_TOKEN", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null || token.isEmpty() || prefs.getBoolean("sent_to_server", false)) {
            callback.onSuccess(null);
            return;
        }
        try {
            DeviceService.registerDevice(context, token, new ApiCaller.ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    prefs.edit().putBoolean("sent_to_server", true).apply();
                    callback.onSuccess(result);
                }

                @Override
                public void onError(Object result) {
                    callback.onError(result);
                }
            });
        } catch (Exception e) {
            SentryLogger.logError(e);
            callback.onError(e);
        }
    }
}
