/*
 * Asks the portal to prepare a camera's recorded video by sending the description as "title" and
 * the start and finish times as JSON fields to a URL ending in the camera id, via
 * ApiCaller.requestAuto, with the outcome going to the callback.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.network.ApiCaller;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraDownloadApi {

    public static void downloadCameraVideo(Context context, int ellarenId, String description, long startDate, long endDate, ApiCaller.ApiCallback callback) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("title", description);
        params.put("start", startDate);
        params.put("finish", endDate);
        ApiCaller.requestAuto(context, "https://portal.example/api/cameras/download/"+ellarenId, params, callback);
    }
}
