/*
 * doInBackground reads the optional args into fields, starts the group request, and the callbacks
 * finish on the UI thread. A cameraId of 0, the default when no args are given, means all groups.
 * Only then is the parsed list saved through AlertService, so a per-camera load does not overwrite
 * the stored full list.
 */
package com.ellaren.chat.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.ellaren.chat.listener.ChatsLoadCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.data.AlertService;
import com.ellaren.domain.service.GroupApi;
import com.ellaren.model.ChatGroup;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.ResponseParser;
import com.ellaren.util.SentryLogger;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

/**
 * Loads the user's chat groups, all of them or those of one camera (args: cameraId, camera title),
 * and reports on the UI thread. The full list is also stored for offline use.
 */
public class LoadChatsTask extends AsyncTask<Object, Integer, Void> implements ApiCaller.ApiCallback {

    private Activity activity;
    private ChatsLoadCallback listener;
    private int cameraId;
    private String cameraTitle;

    public LoadChatsTask(Activity activity, ChatsLoadCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Object... args) {
        // execute() gives cameraId 0 and no title, while execute(12, "Garage") asks for the groups
        // of camera 12; the id must be a boxed Integer.
        cameraId = args.length > 0 ? (Integer) args[0] : 0;
        cameraTitle = args.length > 1 ? (String) args[1] : null;
        try {
            GroupApi.getUserGroups(activity.getApplicationContext(), cameraId, this);
        } catch (Exception e) {
            SentryLogger.logError(e);
            onError(null);
        }
        return null;
    }

    @Override
    public void onSuccess(Object result) {
        // Parsing and saving happen on the callback's thread before the hop to the UI thread, and
        // the result is cast to JsonNode without a check.
        final List<ChatGroup> groups = ResponseParser.parseTopics(activity.getApplicationContext(), (JsonNode) result, cameraId, cameraTitle);
        if (cameraId == 0) {
            AlertService.saveAlerts(activity.getApplicationContext(), groups);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onLoaded(groups);
            }
        });
    }

    @Override
    public void onError(final Object result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Utils.isUnauthorized(result)) {
                    listener.onUnauthorized();
                } else {
                    // The listener gets only the message string, not the raw error.
                    listener.onError(Utils.getMessageString(result));
                }
            }
        });
    }
}
