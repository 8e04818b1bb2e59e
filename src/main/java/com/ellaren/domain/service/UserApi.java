/*
 * Wraps user-level portal calls: checking authentication, fetching white-label settings and asking
 * for a camera's permissions, each reporting through the ApiCaller callback.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.network.ApiCaller;
import com.ellaren.network.HttpRequests;

import org.json.JSONObject;

public class UserApi {
    public static void authenticateCheck(Context context, ApiCaller.ApiCallback callback) {
        ApiCaller.get(context, "https://portal.example/api/mobile/v2/authenticate/check?auth=true", callback);
    }

    public static void getWhitelabel(Context context, ApiCaller.ApiCallback callback) {
        ApiCaller.get(context, "https://portal.example/api/mobile/users/whitelabel", callback);
    }

    public static void getCameraPermission(Context context, int cameraId, ApiCaller.ApiCallback callback) {
        // Sent as a POST with an empty JSON body through sendRequest, unlike the GET calls above.
        ApiCaller.sendRequest(context, "https://portal.example/api/mobile/cameras/permission/"+cameraId, new JSONObject(), HttpRequests.HttpMethod.POST, callback);
    }
}
