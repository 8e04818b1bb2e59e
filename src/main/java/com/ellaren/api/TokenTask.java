/*
 * The task is its own ApiCallback: doInBackground hands itself to RecoveryPasswordService, whose
 * replies arrive at onError or onSuccess and are each posted to the AsyncCallback on the UI
 * thread.
 */
package com.ellaren.api;

import android.app.Activity;
import android.os.AsyncTask;

import com.ellaren.domain.service.RecoveryPasswordService;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.SentryLogger;

/**
 * Asks for a password-recovery e-mail for an address and reports the outcome on the UI thread.
 */
public class TokenTask extends AsyncTask<Object, Integer, Void> implements ApiCaller.ApiCallback {

    private Activity activity;
    private String email;
    private AsyncCallback listener;

    public TokenTask(Activity activity, AsyncCallback listener){
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Server errors and local exceptions both end here; a local exception passes null as the
     * result.
     */
    @Override
    public void onError(final Object result) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onError(result);
            }
        });
    }

    @Override
    protected Void doInBackground(Object... args) {

        // args[0] must be the email as a String.
        email = (String) args[0];

        try {

            // The request uses the application context, while the activity is kept for posting
            // results.
            RecoveryPasswordService.recoverPassword(activity.getApplicationContext(),email,this);

        } catch (Exception e) {
            SentryLogger.logError(e);
            onError(null);
        }

        return null;

    }

    /**
     * The reply content is ignored; any success is reported only as onComplete.
     */
    @Override
    public void onSuccess(Object result) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onComplete();
            }
        });
    }
}
