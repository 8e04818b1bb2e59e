/*
 * Forwards a title change to RecordingService and passes the outcome on to the RequestCallback
 * without switching threads. onSuccess drops the server reply, and onError passes the error object
 * unchanged.
 */
package com.ellaren.data.api.video;

import android.app.Activity;

import com.ellaren.data.api.RequestCallback;
import com.ellaren.domain.service.RecordingService;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.SentryLogger;

/**
 * Renames a recording on the server. The callback runs on a network thread.
 */
public class UpdateVideoTitleRequest {

    private final Activity activity;
    private final RequestCallback callback;

    public UpdateVideoTitleRequest(Activity activity, RequestCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void update(int videoId, String title) {
        try {
            RecordingService.updateTitle(activity.getApplicationContext(), videoId, title, new ApiCaller.ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    callback.onSuccess();
                }

                @Override
                public void onError(Object result) {
                    callback.onError(result);
                }
            });
        } catch (Exception e) {
            SentryLogger.logError(e);
            // An exception while sending reaches onError as its message string, on the calling
            // thread.
            callback.onError(e.getMessage());
        }
    }
}
