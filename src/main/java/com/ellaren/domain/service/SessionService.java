/*
 * Handles session calls: logging in with email and password, registering the push token, and
 * asking for a confirmation email. Login and the token go through requestAuto with a callback,
 * while the confirmation email is sent with ApiCaller.post and no callback.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.EllarenApplication;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.SentryLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionService {

    /**
     * The target comes from EllarenApplication.pushTokenUrl, not a literal.
     */
    public static void sendPushToken(Context ctx, String firebaseToken, ApiCaller.ApiCallback callback) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("token", firebaseToken);

        ApiCaller.requestAuto(ctx, EllarenApplication.pushTokenUrl, obj, callback);
    }

    /**
     * Errors while building or sending are caught and only logged as a warning, so the caller
     * cannot tell whether the email request went out.
     */
    public static void sendConfirmationEmail(Context ctx, int whitelabelId, String email) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("email", email);
            payload.put("whitelabelId", whitelabelId);

            ApiCaller.post(ctx, EllarenApplication.confirmEmailUrl, payload);
        } catch (Exception ex) {
            SentryLogger.captureWarning("Error to send confirmation email", ex);
        }
    }

    public static void createSession(Context ctx, String email, String password, ApiCaller.ApiCallback callback) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("email", email);
        json.put("password", password);

        ApiCaller.requestAuto(ctx, "https://tenant.video-platform.example/auth/session", json, callback);
    }
}
