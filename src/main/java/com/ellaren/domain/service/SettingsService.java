/*
 * Reads the user's settings with a GET and updates them with a PUT that has no body, sent through
 * requestWithMethod. Both URLs come from EllarenApplication fields.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.EllarenApplication;
import com.ellaren.network.ApiCaller;
import com.ellaren.network.HttpRequests;

public class SettingsService {

    public static void updateSettings(Context ctx, ApiCaller.ApiCallback callback) {
        ApiCaller.requestWithMethod(ctx, EllarenApplication.updateSettingsUrl, HttpRequests.HttpMethod.PUT, callback);
    }

    public static void getSettings(Context ctx, ApiCaller.ApiCallback callback) {
        ApiCaller.get(ctx, EllarenApplication.settingsUrl, callback);
    }
}
