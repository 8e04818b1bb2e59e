/*
 * doInBackground only starts the permission request, with the task as the callback. The answer
 * arrives through onSuccess or onError, and each posts to the activity's UI thread. The fields are
 * kept for those callbacks, and any args given to execute are not read.
 */
package com.ellaren.chat.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.ellaren.chat.listener.ChatsLoadCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.service.GroupApi;
import com.ellaren.model.ChatGroup;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.SentryLogger;

/**
 * Asks the server whether the user may still open a chat group, and reports on the UI thread with
 * the same group instance it was given.
 */
public class GroupPermissionTask extends AsyncTask<Object, Integer, Void> implements ApiCaller.ApiCallback {

    private Activity activity;
    private ChatGroup group;
    private ChatsLoadCallback.ChatOpenCallback listener;

    public GroupPermissionTask(Activity activity, ChatGroup group, ChatsLoadCallback.ChatOpenCallback listener) {
        this.activity = activity;
        this.group = group;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Object... args) {
        try {
            // Only the group id is sent.
            GroupApi.getGroupPermission(activity.getApplicationContext(), group.getId(), this);
        } catch (Exception e) {
            SentryLogger.logError(e);
            // A failure to start goes down the same error path, with null as the error.
            onError(null);
        }
        return null;
    }

    @Override
    public void onSuccess(Object result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onLoaded(group);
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
                    // Every error other than an expired session is reported as no permission,
                    // carrying the group so the caller knows which one was denied.
                    listener.onNoPermission(Utils.getMessageString(result), group);
                }
            }
        });
    }
}
