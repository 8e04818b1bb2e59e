package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.network.ApiCaller;

public class RecordingService {

    /**
     * cameraId is an int path segment followed by /metadata.
     */
    public static void getTimelapseMetadata(Context ctx, int cameraId, ApiCaller.ApiCallback callback) {
        ApiCaller.get2(ctx, "https://tenant.video-platform.example/api/mobile/cameras/timelapses/" + cameraId + "/metadata", callback);
    }

    /**
     * Deletion is requested with GET, and the id is the last path segment.
     */
    public static void deleteRecord(Context ctx, String id, ApiCaller.ApiCallback callback) {
        ApiCaller.get2(ctx, "https://tenant.video-platform.example/api/mobile/cameras/record/delete/" + id, callback);
    }

    public static void getMyRecords(Context ctx, ApiCaller.ApiCallback callback) {
        ApiCaller.get2(ctx, "https://tenant.video-platform.example/api/mobile/myrecords", callback);
    }
}
