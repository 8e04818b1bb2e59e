package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.network.ApiCaller;

public class PanicAlertService {
    /**
     * Sends no body: the camera id goes in the path and the user's position, when known, in the
     * query (latitude, longitude).
     */
    public static void sendPanicAlert(Context ctx, int cameraId, String longitude, String latitude, ApiCaller.ApiCallback callback) {
        String location = latitude != null && longitude != null ? "?latitude=" + latitude + "&longitude=" + longitude : "";
        ApiCaller.requestAuto(ctx, "https://tenant.video-platform.example/api/mobile/panicAlert/" + cameraId + location, null, callback);
    }
}
