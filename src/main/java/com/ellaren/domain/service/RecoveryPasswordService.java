/*
 * Starts password recovery for an email by sending it as the only body field through requestAuto;
 * the outcome arrives through the callback.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.network.ApiCaller;

import org.json.JSONException;
import org.json.JSONObject;

public class RecoveryPasswordService {

    public static void recoverPassword(Context ctx, String email, ApiCaller.ApiCallback callback) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("email", email);
        ApiCaller.requestAuto(ctx, "https://tenant.video-platform.example/api/mobile/recoveryPassword", json, callback);
    }
}
