/*
 * Reads a personal panic by putting the user key and the panic key in the GET path. Raises a new
 * one by sending the user's coordinates through requestAuto.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.network.ApiCaller;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalPanicService {

    public static void getPersonalPanic(Context ctx, String userKey, String personalPanicKey, ApiCaller.ApiCallback callback) {
        ApiCaller.get(ctx, "https://tenant.video-platform.example/api/mobile/personalPanic/" + userKey + "/" + personalPanicKey, callback);
    }

    /**
     * Raises the user's personal panic. Coordinates are sent when known; a null one is left out.
     */
    public static void sendPersonalPanic(Context ctx, String latitude, String longitude, ApiCaller.ApiCallback callback) throws JSONException {
        // The coordinates stay strings in the body, not numbers, so the server receives them
        // exactly as the caller formatted them.
        JSONObject json = new JSONObject();
        json.put("latitude", latitude);
        json.put("longitude", longitude);
        ApiCaller.requestAuto(ctx, "https://tenant.video-platform.example/api/mobile/personalPanic", json, callback);
    }
}
