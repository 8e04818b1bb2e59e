package com.ellaren.chat.task;

import android.content.Context;

import com.ellaren.domain.service.RecordingService;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.SentryLogger;

/**
 * Reports a user action (screenshot, share) on a camera or recording to the server. The result is
 * only logged.
 */
public class EventLogTask {

    public enum Source {
        CAMERA
    }

    public enum Action {
        PRINT_SCREEN,
        SHARE
    }

    private final Context context;
    private final Source source;

    public EventLogTask(Context context, Source source) {
        this.context = context.getApplicationContext();
        this.source = source;
    }

    /**
     * time is the moment shown: milliseconds, or the formatted date of a screenshot.
     */
    public void execute(int id, Action action, Object time) {
        try {
            RecordingService.logEvent(context, source.toString(), id, action.toString(), time, new ApiCaller.ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                }

                @Override
                public void onError(Object result) {
                    SentryLogger.addBreadcrumb("EventLogTask error: " + result);
                }
            });
        } catch (Exception e) {
            SentryLogger.logError(e);
        }
    }
}
