package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.network.ApiCaller;

public class PanicAlertService {
    /**
     * Sends no body, so the camera id in the path is the only data in the request.
     */
    public static void sendPanicAlert(Context ctx, int cameraId, String longitude, String latitude, ApiCaller.ApiCallback callback) {
        ApiCaller.requestAuto(ctx, "https://tenant.video-platform.example/api/mobile/panicAlert/" + cameraId, null, callback);
    }
}
