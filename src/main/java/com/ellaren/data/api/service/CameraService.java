/*
 * Runs the camera load as an AsyncTask. doInBackground asks MyCamerasService for the user's
 * cameras with this object as the callback, and onSuccess or onError turn the reply into one
 * listener call posted to the activity's UI thread. On success the parsed cameras are sorted by
 * sort key and the setup wizard's cache is cleared. On failure the cameras stored on the device
 * are passed instead, or the wizard's cache when none are stored. The two static helpers read
 * those fallback lists.
 */
package com.ellaren.data.api.service;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.service.MyCamerasService;
import com.ellaren.model.Camera2;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.ResponseParser;
import com.ellaren.util.SentryLogger;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import setup.camera.CameraCache;

/**
 * Loads the user's cameras from the server, stores them (ResponseParser.parseCameraList) and
 * reports them, sorted by title, to the listener on the UI thread.
 */
public class CameraService extends AsyncTask<Void, Void, Void> implements ApiCaller.ApiCallback {

    private final Activity activity;
    private final CameraLoadListener listener;

    public CameraService(Activity activity, CameraLoadListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The cameras stored on the device, by title.
     */
    public static List<Camera2> getLocalCameras(Context context) {
        return com.ellaren.data.CameraService.getCameras(context, new String[0], new Object[0]);
    }

    /**
     * The cameras the setup wizard added or reconfigured on this device and the server has not
     * listed yet.
     */
    public static List<Camera2> getCachedCameras(Context context) {
        return CameraCache.getCameras(context);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // An exception thrown while starting the request is logged and sent through onError,
            // so the listener still gets a call.
            MyCamerasService.getMyCameras(activity.getApplicationContext(), this);
        } catch (Exception e) {
            SentryLogger.logError(e);
            onError(e);
        }
        return null;
    }

    @Override
    public void onSuccess(Object result) {
        Context context = activity.getApplicationContext();
        final List<Camera2> cameras = new ArrayList<>();
        // A reply that is not a JsonNode leaves the list empty, which the listener receives as
        // onNoCameras(0).
        if (result instanceof JsonNode) {
            cameras.addAll(ResponseParser.parseCameraList(context, (JsonNode) result));
        }
        Collections.sort(cameras, new Comparator<Camera2>() {
            @Override
            public int compare(Camera2 o1, Camera2 o2) {
                // Sorts ascending by the natural order of getSortKey.
                return o1.getSortKey().compareTo(o2.getSortKey());
            }
        });
        // The server's list now holds the cameras the wizard kept aside.
        CameraCache.clear(context);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cameras.isEmpty()) {
                    // This class makes one attempt, so it always passes 0 as the retry count.
                    listener.onNoCameras(0);
                } else {
                    listener.onLoaded(cameras);
                }
            }
        });
    }

    @Override
    public void onError(Object result) {
        // An expired session returns early: no fallback list is read and only onUnauthorized is
        // called.
        if (Utils.isUnauthorized(result)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onUnauthorized();
                }
            });
            return;
        }
        SentryLogger.addBreadcrumbWithDetail("CameraService", "error loading cameras: " + Utils.getMessageString(result));
        Context context = activity.getApplicationContext();
        List<Camera2> local = getLocalCameras(context);
        // Stored cameras come first, and the wizard's cache is used only when none are stored. For
        // example, 0 stored and 2 cached gives the 2 cached cameras, while 3 stored and 2 cached
        // gives the 3 stored ones.
        final List<Camera2> cached = local.isEmpty() ? getCachedCameras(context) : local;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onError(cached);
            }
        });
    }
}
