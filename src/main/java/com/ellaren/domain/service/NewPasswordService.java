/*
 * Sets a new password by sending the token and the new password as a JSON body through
 * requestAuto. The token is passed as given, and the result reaches only the callback.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.network.ApiCaller;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPasswordService {

    public static void resetPassword(Context ctx, String token, String newPassword, ApiCaller.ApiCallback callback) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("token", token);
        body.put("newPassword", newPassword);

        ApiCaller.requestAuto(ctx, "https://tenant.video-platform.example/api/mobile/newPassword", body, callback);
    }
}
