/*
 * Fetches the user's camera list with a GET and hands the response only to the callback.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.network.ApiCaller;

public class MyCamerasService {

    public static void getMyCameras(Context ctx, ApiCaller.ApiCallback callback) {
        ApiCaller.get(ctx, "https://tenant.video-platform.example/api/mobile/mycameras", callback);
    }
}
