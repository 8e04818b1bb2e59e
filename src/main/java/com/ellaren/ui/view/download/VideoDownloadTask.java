/*
 * Runs a camera recording download off the main thread and reports every outcome through a
 * DownloadCallback, returning no result itself. doInBackground unpacks its positional params and
 * calls onUnauthorized at once when no user is stored. Otherwise it passes the channel, record
 * info and time range to CameraDownloadApi with an ApiCallback that maps errors to localized
 * messages. Exceptions thrown while starting that call are logged to Sentry and reported as a
 * generic connection error.
 */
package com.ellaren.ui.view.download;

import android.content.Context;
import android.os.AsyncTask;

import com.ellaren.core.view.Utils;
import com.ellaren.api.ResultCode;
import com.ellaren.data.UserService;
import com.ellaren.domain.service.CameraDownloadApi;
import com.ellaren.network.ApiCaller;
import com.ellaren.ui.view.download.callback.DownloadCallback;
import com.ellaren.util.SentryLogger;
import com.solucoes.clean.R;

public class VideoDownloadTask extends AsyncTask<Object, Void, Void> {
    private DownloadCallback callback;

    public VideoDownloadTask(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Object... params) {
        // params must hold, in order, a Context, an Integer channel, a String record info and two
        // Long times. These casts run before the try, so a wrong count or type ends the task with
        // an exception instead of a callback.
        Context context = (Context) params[0];
        int channelNo = (int) params[1];
        String playBackRecordInfo = (String) params[2];
        long playBackStartTime = (long) params[3];
        long playBackEndTime = (long) params[4];

        try {
            if (UserService.getUser(context) == null) {
                // doInBackground runs on the AsyncTask worker thread, so this callback is invoked
                // there, not on the UI thread.
                callback.onUnauthorized();
                return null;
            }
            CameraDownloadApi.downloadCameraVideo(
                    context,
                    channelNo,
                    playBackRecordInfo,
                    playBackStartTime,
                    playBackEndTime,
                    new ApiCaller.ApiCallback() {
                        @Override
                        public void onError(Object error) {
                            if (Utils.isUnauthorized(error)) {
                                callback.onUnauthorized();
                                return;
                            }

                            String message = Utils.getMessageString(error);

                            // Errors are matched by comparing the message with ResultCode names.
                            // Any message that matches neither falls back to the generic
                            // connection error.
                            if (message.equals(ResultCode.ERROR_DOWNLOAD.toString())) {
                                callback.onError(context.getResources().getString(R.string.video_file_not_found));
                            } else if (message.equals(ResultCode.NO_HAS_PERMISSION.toString())) {
                                callback.onPermissionDenied(context.getResources().getString(R.string.not_permission_download));
                            } else {
                                callback.onError(context.getResources().getString(R.string.connection_error_simple));
                            }
                        }
                        @Override
                        public void onSuccess(Object result) {
                            callback.onSuccess();
                        }
                    }
            );
        } catch (Exception exception) {
            SentryLogger.logError(exception);
            callback.onError(context.getResources().getString(R.string.connection_error_simple));
        }
        return null;
    }
}
