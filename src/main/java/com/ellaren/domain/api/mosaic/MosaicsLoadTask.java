/*
 * Runs the dashboard load as an AsyncTask. doInBackground starts DashboardService.getDashboards
 * with this object as its callback, and onSuccess or onError post the listener call to the
 * activity's UI thread. Parse failures are sent into onError, so the listener gets onEnd rather
 * than a partial or empty list.
 */
package com.ellaren.domain.api.mosaic;

import android.app.Activity;
import android.os.AsyncTask;

import com.ellaren.chat.listener.DeviceListCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.service.DashboardService;
import com.ellaren.model.DashboardSection;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.ResponseParser;
import com.ellaren.util.SentryLogger;

import java.util.ArrayList;

/**
 * Loads the user's mosaics (dashboards). The listener gets them in onMosaics, or onEnd when the
 * load fails, or onUnauthorized; always on the UI thread.
 */
public class MosaicsLoadTask extends AsyncTask<Void, Void, Void> implements ApiCaller.ApiCallback {

    private final Activity activity;
    private final DeviceListCallback listener;

    public MosaicsLoadTask(Activity activity, DeviceListCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            DashboardService.getDashboards(activity.getApplicationContext(), this);
        } catch (Exception e) {
            SentryLogger.logError(e);
            // Exceptions from starting the request take the same path as errors from the server.
            onError(e);
        }
        return null;
    }

    @Override
    public void onSuccess(Object result) {
        ArrayList<DashboardSection> parsed;
        try {
            // A null reply counts as zero mosaics and gives onMosaics with an empty list, not
            // onEnd.
            parsed = result == null ? new ArrayList<DashboardSection>() : ResponseParser.parseDashboardSections(result, activity);
        } catch (Exception e) {
            SentryLogger.logError(e);
            onError(e);
            return;
        }
        // This final copy lets the Runnable capture the parsed list, since parsed is assigned
        // inside the try.
        final ArrayList<DashboardSection> sections = parsed;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onMosaics(sections);
            }
        });
    }

    @Override
    public void onError(final Object result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unauthorized is checked first; every other error, including a parse failure,
                // ends the load with onEnd and no list.
                if (Utils.isUnauthorized(result)) {
                    listener.onUnauthorized();
                } else {
                    listener.onEnd();
                }
            }
        });
    }
}
