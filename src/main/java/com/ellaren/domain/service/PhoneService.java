/*
 * Confirms a phone number with a token, and signs up by phone; each sends a small JSON body
 * through requestAuto. Confirmation goes to the tenant host and phone signup to the portal host.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.network.ApiCaller;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneService {

    public static void confirmPhone(Context ctx, String phone, String token, ApiCaller.ApiCallback callback) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("phone", phone);
        json.put("token", token);

        ApiCaller.requestAuto(ctx, "https://tenant.video-platform.example/auth/confirm-phone", json, callback);
    }

    /**
     * lat and lng are Objects put as given, so numbers or strings are accepted; a null value drops
     * its key.
     */
    public static void signupPhone(Context ctx, String phone, Object lat, Object lng, ApiCaller.ApiCallback callback) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("phone", phone);
        json.put("lat", lat);
        json.put("lng", lng);

        ApiCaller.requestAuto(ctx, "https://portal.video-platform.example/auth/signupPhone", json, callback);
    }
}
