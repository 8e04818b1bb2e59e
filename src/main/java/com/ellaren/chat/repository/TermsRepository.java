/*
 * Both requests go through ApiCaller and switch to the activity's UI thread before touching the
 * callback. Errors from either request share postError, which sorts them into unauthorized, no
 * permission or a general error. Accepting also updates the stored user before the callback runs.
 */
package com.ellaren.chat.repository;

import android.app.Activity;

import com.ellaren.chat.listener.ProgressCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.data.UserService;
import com.ellaren.model.User2;
import com.ellaren.network.ApiCaller;
import com.fasterxml.jackson.databind.JsonNode;

import org.json.JSONObject;

/**
 * Reads the whitelabel's terms of use and records the user's acceptance. Results reach the
 * callback on the UI thread: onTermsLoaded with the terms HTML, onAccepted once accepted, and
 * onUnauthorized, onNoPermission or onError on failure.
 */
public class TermsRepository {

    static final String TERMS_URL = "https://tenant.video-platform.example/api/mobile/termsOfUse";
    static final String ACCEPT_URL = "https://tenant.video-platform.example/api/mobile/acceptTermsOfUse";

    /**
     * The reply holds the HTML under "terms".
     */
    public static void loadTerms(final Activity activity, final ProgressCallback callback) {
        ApiCaller.get(activity, TERMS_URL, new ApiCaller.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                JsonNode json = (JsonNode) result;
                // A missing reply, or one without "terms", yields an empty string rather than
                // null, so onTermsLoaded always gets a string.
                final String terms = json != null && json.has("terms") ? json.get("terms").asText() : "";
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onTermsLoaded(terms);
                    }
                });
            }

            @Override
            public void onError(Object result) {
                postError(activity, callback, result);
            }
        });
    }

    /**
     * On success the stored user is marked as having accepted the terms.
     */
    public static void acceptTerms(final Activity activity, final ProgressCallback callback) {
        // The accept request sends an empty JSON body.
        ApiCaller.requestAuto(activity, ACCEPT_URL, new JSONObject(), new ApiCaller.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // The stored user is updated before onAccepted is posted, so code reading
                // UserService from the callback sees the acceptance. With no stored user, only the
                // callback runs.
                User2 user = UserService.getUser(activity);
                if (user != null) {
                    user.setAcceptUseTerms(true);
                    UserService.addUser(activity, user);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAccepted();
                    }
                });
            }

            @Override
            public void onError(Object result) {
                postError(activity, callback, result);
            }
        });
    }

    private static void postError(Activity activity, final ProgressCallback callback, final Object result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unauthorized is tested first, so a result that matches both checks is reported
                // as unauthorized.
                if (Utils.isUnauthorized(result)) {
                    callback.onUnauthorized();
                } else if (Utils.isNotHasPermission(result)) {
                    callback.onNoPermission();
                } else {
                    callback.onError(result);
                }
            }
        });
    }
}
