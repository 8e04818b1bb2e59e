/*
 * Logs a user out by first unregistering the stored FCM token with the server and then clearing
 * local state. The three-argument constructor starts the whole flow at once. When a user exists
 * and the token is non-empty it sends a DELETE for the token; otherwise it goes straight to
 * logout. logout cancels notifications unless told to keep them, removes shortcuts, and signs out.
 * It then deletes the stored user, session, alerts, videos, notifications and cookies, and posts
 * onLogout on the UI thread. A server error other than unauthorized stops the flow and posts
 * onLogoutError instead.
 */
package com.ellaren.api;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.ellaren.core.view.Utils;
import com.ellaren.data.api.common.ApiClient;
import com.ellaren.data.AlertService;
import com.ellaren.data.NotificationService;
import com.ellaren.data.UserService;
import com.ellaren.data.VideoService;
import com.ellaren.network.ApiCaller;
import com.ellaren.network.HttpRequests.HttpMethod;
import com.ellaren.util.SentryLogger;
import com.ellaren.utils.exceptions.SentryException;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

public class LogoutService {

    private Activity activity;

    private String token;
    /**
     * The FCM_TOKEN preferences; only the three-argument constructor sets this.
     */
    private SharedPreferences prefs;
    private LogoutCallback callback;
    private String logTag = "CallLogoutService";
    /**
     * When true, logout leaves posted system notifications in place.
     */
    private boolean keepNotifications;

    /**
     * Only stores the activity: callback stays null and keepNotifications false, so a later logout
     * clears notifications and reports to no one.
     */
    public LogoutService(Activity activity)
    {
        this.activity = activity;
    }

    public LogoutService(Activity activity, boolean keepNotifications, LogoutCallback callback){

        SentryLogger.addBreadcrumbWithDetail(logTag, "Start");

        this.activity = activity;
        this.callback = callback;
        this.keepNotifications = keepNotifications;

        prefs = activity.getApplicationContext().getSharedPreferences("FCM_TOKEN", Context.MODE_PRIVATE);
        // An empty default means no token was stored, which skips the server call.
        token = prefs.getString("token", "");

        if (UserService.getUser(this.activity) != null && !Utils.validateStringEmpty(token)) {

            ApiCaller.sendRequest(this.activity, "https://portal.example/api/mobile/users/devices/" + token, null, HttpMethod.DELETE, new ApiCaller.ApiCallback() {
                @Override
                public void onError(Object result) {
                    // An unauthorized reply still goes on with the local logout. Any other error
                    // stops here, keeps local data and reports onLogoutError.
                    if (Utils.isUnauthorized(result))
                        logout();
                    else
                        notifyLogoutError();

                }

                @Override
                public void onSuccess(Object result) {

                    logout();

                    // After the server has dropped this device, the sent_to_server flag is reset
                    // to record that the token is no longer registered.
                    if (!token.isEmpty()) {
                        // mark the token as not sent to the server
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("sent_to_server", false);
                        editor.apply();
                    }
                }
            });

        } else
            logout();

    }

    /**
     * Drops the report when the activity is no longer active; otherwise posts onLogoutError on the
     * UI thread if a callback exists.
     */
    public void notifyLogoutError(){

        if (!Utils.activityIsActive(activity))
            return;

        if (callback != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onLogoutError();
                }
            });
    }

    public void logout(){

        // Notification clearing and shortcut removal each have their own try, so a failure there
        // does not block the data cleanup below.
        try {
            if (!keepNotifications) {
                NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null)
                    notificationManager.cancelAll();
            }
        } catch (Exception e) {
            SentryLogger.captureDebug("Error to clear messages",e);
        }

        try {
            com.ellaren.util.ViewHelper.removeAllShortcuts(activity.getApplicationContext());
        } catch (Exception e){}


        // Becomes true only if UserService.removeUser reports success; it stays false if an
        // earlier step throws.
        boolean removed = false;

        // A single try covers every cleanup step, so an exception in one skips the rest but still
        // reaches the callback below.
        try {

            ApiCaller.fetch(activity, "https://portal.example/auth/signout");

            // remove user from database
            removed = UserService.removeUser(activity);

            //clear session
            ApiClient.clearSession(activity);

            // remove all alerts
            AlertService.removeAllAlerts(activity);

            // remove all cached videos
            VideoService.removeAllVideos(activity);

            // remove the saved notifications
            NotificationService.removeAllNotifications(activity);

            // A new cookie jar over the same SharedPrefs persistor is built only to clear the
            // stored cookies.
            PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(activity));
            cookieJar.clear();

        } catch (Exception e)
        {
            SentryLogger.captureWarning("Error delete user",e);
        }

        // Local data is already cleared at this point; only the callback is skipped when the
        // activity is inactive.
        if (!Utils.activityIsActive(activity))
            return;

        // Effectively final copy so the anonymous Runnable can read the result.
        boolean finalRemoved = removed;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    // clear the Glide disk cache off the main thread
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            com.bumptech.glide.Glide.get(activity).clearDiskCache();
                        }
                    });
                    // Glide's disk cache must not be cleared on the main thread, so it runs on its
                    // own thread and onLogout does not wait for it.
                    thread.start();


                    // The flag tells the callback whether the stored user was actually removed.
                    if (callback != null)
                        callback.onLogout(finalRemoved);
                }catch (Exception e){
                    SentryLogger.captureDebug("Error clear cache glide",new SentryException(e));
                }

                SentryLogger.addBreadcrumbWithDetail(logTag,"finish");
            }
        });

    }


}
