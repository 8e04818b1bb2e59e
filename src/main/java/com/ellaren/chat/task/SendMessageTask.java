/*
 * onPreExecute calls onProgress(false) on the UI thread before the request starts. Each callback
 * calls onProgress(true) first, so progress is restored on success, on session expiry and on
 * failure alike. The timestamp is kept in a field so that onError can name the message that
 * failed.
 */
package com.ellaren.chat.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.ellaren.chat.listener.ChatsLoadCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.service.GroupApi;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.SentryLogger;

/**
 * Posts one chat message (args: groupId, text, timestamp) and reports on the UI thread. A failure
 * gives back the timestamp, which identifies the message on screen.
 */
public class SendMessageTask extends AsyncTask<Object, Integer, Void> implements ApiCaller.ApiCallback {

    private Activity activity;
    private ChatsLoadCallback.SendCallbacks listener;
    private long timestamp;

    public SendMessageTask(Activity activity, ChatsLoadCallback.SendCallbacks listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onProgress(false);
    }

    @Override
    protected Void doInBackground(Object... args) {
        // Read before the try so that onError has the timestamp even when reached from the catch.
        // The args must be Integer, String and Long in that order, for example execute(3, "hi",
        // 123L); an int in the third place would fail the cast.
        timestamp = (Long) args[2];
        try {
            GroupApi.sendGroupMessage(activity.getApplicationContext(), (Integer) args[0], (String) args[1], timestamp, this);
        } catch (Exception e) {
            SentryLogger.logError(e);
            onError(null);
        }
        return null;
    }

    @Override
    public void onSuccess(Object result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(true);
                listener.onSuccess();
            }
        });
    }

    @Override
    public void onError(final Object result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(true);
                // An expired session asks for login instead of marking the message as failed.
                if (Utils.isUnauthorized(result)) {
                    listener.onLoginRequired();
                } else {
                    listener.onError(timestamp);
                }
            }
        });
    }
}
