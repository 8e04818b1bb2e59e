package com.ellaren.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.service.RecordingService;
import com.ellaren.network.ApiCaller;

/**
 * Logs with the server that a recording is about to be downloaded; the download may start only
 * after onSuccess. The request is sent by the constructor and the callback runs on the main
 * thread.
 */
public class DownloadLogSender {

    public interface Callback {
        void onUnauthorized();

        void onError(Object error);

        void onNoPermission();

        void onSuccess();
    }

    public DownloadLogSender(Context context, int videoId, final Callback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        RecordingService.logDownload(context.getApplicationContext(), videoId, new ApiCaller.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onError(final Object result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.isUnauthorized(result)) {
                            callback.onUnauthorized();
                        } else if (Utils.isNotHasPermission(result)) {
                            callback.onNoPermission();
                        } else {
                            callback.onError(result);
                        }
                    }
                });
            }
        });
    }
}
