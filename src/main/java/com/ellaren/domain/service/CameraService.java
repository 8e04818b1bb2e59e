/*
 * Wraps the camera endpoints: deleting, publishing and reconfiguring cameras, checking a uid for
 * duplicates, fetching the zowee resource and OTA information, and requesting access keys. Each
 * method builds its URL and an optional JSON body and hands them to ApiCaller, which reports
 * through the callback. isValidUid runs locally and sends no request.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.model.Camera2;
import com.ellaren.network.ApiCaller;
import com.ellaren.network.HttpRequests;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraService {

    /**
     * The body keys are sent exactly as spelled, including the capitalised CameraDeletionReasonId.
     * The request uses DELETE with a JSON body rather than query parameters.
     */
    public static void deleteCamera(Context ctx, int cameraId, int cameraDeletionreasonId, String deletionDescription, ApiCaller.ApiCallback callback) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("CameraDeletionReasonId", cameraDeletionreasonId);
        data.put("deletionDescription", deletionDescription);

        // call HTTP request
        ApiCaller.sendRequest(ctx, "https://tenant.video-platform.example/api/mobile/cameras/delete/" + cameraId, data, HttpRequests.HttpMethod.DELETE, callback);
    }

    public static void getZowee(Context ctx, ApiCaller.ApiCallback callback) {
        // call HTTP request
        ApiCaller.get(ctx, "https://tenant.video-platform.example/api/mobile/cameras/zowee", callback);
    }

    /**
     * Only the camera's uid goes in the body; the other Camera2 fields are not sent.
     */
    public static void sendAccessKey(Context ctx, Camera2 camera, ApiCaller.ApiCallback callback) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("uid", camera.getUid());

        ApiCaller.requestAuto(ctx, "https://tenant.video-platform.example/api/mobile/cameras/accessKey", data, callback);
    }

    /**
     * model and uid are joined into the path as given, so both must be path-safe text; for
     * example, model "X1" and uid "abc" give .../ota/X1/abc.
     */
    public static void getOtaUpdate(Context ctx, String model, String uid, ApiCaller.ApiCallback callback) {
        ApiCaller.get(ctx, "https://tenant.video-platform.example/api/mobile/cameras/ota/" + model + "/" + uid, callback);
    }

    /**
     * Builds the publish body: streamName repeats the uid, and is_p2p and new_password are true
     * for every camera.
     */
    private static JSONObject buildCameraJson(Camera2 camera) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("is_p2p", true);
        data.put("streamName", camera.getUid());
        data.put("p2p_login", camera.getP2pLogin());
        data.put("p2p_pass", camera.getP2pPass());
        data.put("title", camera.getTitle());
        data.put("factory", camera.getFactory());
        data.put("new_password", true);
        return data;
    }

    public static void publishCamera(Context ctx, Camera2 camera, ApiCaller.ApiCallback callback) throws JSONException {
        ApiCaller.requestAuto(ctx, "https://tenant.video-platform.example/api/mobile/cameras/publish", buildCameraJson(camera), callback);
    }

    /**
     * Accepts exactly 20 ASCII letters or digits with at least one digit: "ABCDEFGHIJ123456789K"
     * passes, but twenty letters fail. A null uid throws NullPointerException at the length check.
     */
    public static boolean isValidUid(String uid) {
        Pattern p = Pattern.compile("^[A-Za-z0-9]*\\d+[A-Za-z0-9]*$");
        return uid.length() == 20 && p.matcher(uid).matches();
    }

    /**
     * The path uses camera.getCameraKey() and the body holds only title and p2p_pass, sent with
     * PATCH, so no other config fields are included.
     */
    public static void updateCameraConfig(Context ctx, String uid, Camera2 camera, ApiCaller.ApiCallback callback) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("title", camera.getTitle());
        json.put("p2p_pass", camera.getP2pPass());

        ApiCaller.sendRequest(ctx, "https://tenant.video-platform.example/api/mobile/cameras/" + camera.getCameraKey() + "/config", json, HttpRequests.HttpMethod.PATCH, callback);
    }

    public static void validateDuplicateUid(Context ctx, String uid, Camera2 camera2, ApiCaller.ApiCallback callback) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uid", camera2.getUid());

        ApiCaller.requestAuto(ctx, "https://tenant.video-platform.example/api/mobile/cameras/validateduplicatedUID", json, callback);
    }
}
