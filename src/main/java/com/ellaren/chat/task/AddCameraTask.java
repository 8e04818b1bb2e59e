/*
 * Starts the publish request in the constructor with itself as the callback. It then turns the
 * server's JSON reply into a new Camera2 that keeps the wizard camera's value for any key the
 * reply lacks. The ticket taken before the request guards both callbacks. An exception thrown
 * while starting goes through onError like a server failure.
 */
package com.ellaren.chat.task;

import android.app.Activity;

import com.ellaren.chat.listener.LoginCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.data.CameraService;
import com.ellaren.model.Camera2;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.SentryLogger;
import com.fasterxml.jackson.databind.JsonNode;
import com.solucoes.clean.R;

import java.util.Collections;

import setup.camera.CameraSaver;

/**
 * Publishes a camera set up by the wizard as the user's own and stores the camera the server
 * returns. Starts on construction; the listener gets that camera in onCameraSaved, on a network
 * thread. A result arriving after CameraSaver.cancel() is dropped.
 */
public class AddCameraTask implements ApiCaller.ApiCallback {

    private final Activity activity;
    private final Camera2 camera;
    private final LoginCallback listener;
    private final int ticket;

    public AddCameraTask(Activity activity, Camera2 camera, LoginCallback listener) {
        this.activity = activity;
        this.camera = camera;
        this.listener = listener;
        // Taken before the request starts, so a cancel issued while the request is in flight
        // already applies to this ticket.
        this.ticket = CameraSaver.begin();
        try {
            // The package is written out because the imported CameraService is the
            // com.ellaren.data class of the same simple name.
            com.ellaren.domain.service.CameraService.publishCamera(activity.getApplicationContext(), camera, this);
        } catch (Exception e) {
            SentryLogger.logError(e);
            onError(e);
        }
    }

    @Override
    public void onSuccess(Object result) {
        if (CameraSaver.isCancelled(ticket)) return;
        Camera2 added = new Camera2();
        // A result that is not JSON leaves json null, and every field below then falls back to the
        // wizard camera's value.
        JsonNode json = result instanceof JsonNode ? (JsonNode) result : null;
        // Read as an int: a reply of {"id": 42} gives 42, and a reply without an id key keeps
        // camera.getId().
        added.setId(json != null && json.has("id") ? json.get("id").asInt() : camera.getId());
        added.setTitle(text(json, "title", camera.getTitle()));
        // The server key stream_name falls back to the input camera's uid.
        added.setStreamName(text(json, "stream_name", camera.getUid()));
        added.setP2pLogin(text(json, "p2p_login", camera.getP2pLogin()));
        added.setP2pPass(text(json, "p2p_pass", camera.getP2pPass()));
        added.setFactory(text(json, "factory", camera.getFactory()));
        // The plan slug is set only when both Plan and its slug are present; otherwise it stays as
        // a fresh Camera2 leaves it.
        if (json != null && json.has("Plan") && json.get("Plan").has("slug")) {
            added.setPlanSlug(json.get("Plan").get("slug").asText());
        }
        // Both flags are set whatever the reply contains.
        added.setP2p(true);
        added.setOwnedByUser(true);
        // Stored before the listener is told, so a listener that reads the stored cameras already
        // finds this one.
        CameraService.addCameras(activity.getApplicationContext(), Collections.singletonList(added));
        listener.onCameraSaved(added);
    }

    @Override
    public void onError(Object result) {
        if (CameraSaver.isCancelled(ticket)) return;
        if (Utils.isUnauthorized(result)) {
            listener.onUnauthorized();
        } else if (result instanceof String) {
            listener.onSaveFailed((String) result);
        } else {
            listener.onSaveFailed(activity.getString(R.string.server_error));
        }
    }

    /**
     * asText turns a present non-text value into text, so a numeric 7 becomes "7".
     */
    private static String text(JsonNode json, String key, String fallback) {
        return json != null && json.has(key) ? json.get(key).asText() : fallback;
    }
}
