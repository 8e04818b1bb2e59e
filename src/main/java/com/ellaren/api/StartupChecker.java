/*
 * Decides at startup whether the app can go on: it checks for a stored user and loads the
 * whitelabel settings from the server. The constructor runs the check at once, so creating the
 * object is enough to start it. Success needs a parsed whitelabel with a non-zero id. Every
 * outcome reaches the SessionListener on the UI thread as onSuccess, onUnauthorized or onFailure.
 */
package com.ellaren.api;

import android.app.Activity;

import com.ellaren.EllarenApplication;
import com.ellaren.core.view.Utils;
import com.ellaren.data.UserService;
import com.ellaren.model.User2;
import com.ellaren.model.Whitelabel;
import com.ellaren.domain.service.UserApi;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.ResponseParser;
import com.ellaren.util.SentryLogger;
import com.fasterxml.jackson.databind.JsonNode;

public class StartupChecker {

    private Activity activity;
    private SessionListener listener;

    public StartupChecker(Activity activity, SessionListener listener){
        this.activity = activity;
        this.listener = listener;
        checkLogin();
    }

    private void loadWhitelabel() {

        UserApi.getWhitelabel(activity, new ApiCaller.ApiCallback() {
            @Override
            public void onError(Object result) {
                notifyFailure(result);
            }

            @Override
            public void onSuccess(Object result) {

                // A null parse result or an id of 0 counts as failure with a null result.
                Whitelabel whitelabel = ResponseParser.parseCompanySettings(activity,(JsonNode)result);

                if (whitelabel != null && whitelabel.getId() != 0)
                    notifyReady();
                else
                    notifyFailure(null);

            }
        });


    }

    /**
     * Splits failures: an unauthorized result goes to onUnauthorized, and anything else goes to
     * onFailure with the same result; nothing is posted without a listener.
     */
    private void notifyFailure(final Object result){
        if (listener != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (Utils.isUnauthorized(result))
                        listener.onUnauthorized();
                    else
                        listener.onFailure(result);

                }
            });
    }

    /**
     * Posted on the UI thread; skipped when there is no listener.
     */
    private void notifyReady(){
        if (listener != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
    }

    public void checkLogin() {
        try {

            User2 user = UserService.getUser(activity);

            // Without a stored user, the whitelabel loads only when login is not required and access
            // is not restricted. Otherwise it fails with null.
            if (user == null){
                if (!EllarenApplication.loginRequired && !EllarenApplication.accessRestricted)
                    loadWhitelabel();
                else
                    notifyFailure(null);
            }
            else
                loadWhitelabel();

        } catch (Exception e) {
            // Any exception, such as one from reading the stored user, ends as onFailure(null).
            SentryLogger.logError(e);
            notifyFailure(null);
        }
    }


}
