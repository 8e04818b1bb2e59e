/*
 * Covers recordings and timelapses: fetching metadata and lists, deleting and renaming records,
 * and reporting downloads and user actions to the server. Reads and the delete use GET, the rename
 * uses PUT, and the reports go through requestAuto with a JSON body.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.network.ApiCaller;
import com.ellaren.network.HttpRequests;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordingService {

    public static void getTimelapseMetadata(Context ctx, int cameraId, ApiCaller.ApiCallback callback) {
        ApiCaller.get(ctx, "https://tenant.video-platform.example/api/mobile/cameras/timelapses/" + cameraId + "/metadata", callback);
    }

    /**
     * Deletion is requested with a GET, so the id appended to the path is the only input.
     */
    public static void deleteRecord(Context ctx, String id, ApiCaller.ApiCallback callback) {
        ApiCaller.get(ctx, "https://tenant.video-platform.example/api/mobile/cameras/record/delete/" + id, callback);
    }

    public static void getMyRecords(Context ctx, ApiCaller.ApiCallback callback) {
        ApiCaller.get(ctx, "https://tenant.video-platform.example/api/mobile/myrecords", callback);
    }

    /**
     * Tells the server that a recording is being downloaded to the phone.
     */
    public static void logDownload(Context ctx, int id, ApiCaller.ApiCallback callback) {
        // The body is an empty object; only the id in the path identifies the recording.
        ApiCaller.requestAuto(ctx, "https://tenant.video-platform.example/api/mobile/cameras/record/download/" + id, new JSONObject(), callback);
    }

    public static void updateTitle(Context ctx, int id, String title, ApiCaller.ApiCallback callback) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("title", title);
        ApiCaller.sendRequest(ctx, "https://tenant.video-platform.example/api/mobile/cameras/record/" + id, body, HttpRequests.HttpMethod.PUT, callback);
    }

    /**
     * Records a user action (screenshot, share) on a camera or recording at the given time.
     */
    public static void logEvent(Context ctx, String source, int id, String action, Object time, ApiCaller.ApiCallback callback) throws JSONException {
        // time is an Object put unchanged, so its JSON form follows the caller's type: a Long
        // becomes a number and a String stays text. A null time drops the key.
        JSONObject body = new JSONObject();
        body.put("source", source);
        body.put("id", id);
        body.put("action", action);
        body.put("time", time);
        ApiCaller.requestAuto(ctx, "https://tenant.video-platform.example/api/mobile/events", body, callback);
    }
}
