/*
 * Signs a user in with e-mail and password and delivers the result to a LoginListener on the UI
 * thread. execute stores the credentials and asks SessionService to create a session with this
 * object as callback. onSuccess parses the reply into a User2, stores it and starts loading user
 * data; onUser fires whether that load succeeds or not. Any parse, storage or session-setup
 * failure ends as onAuthError.
 */
package com.ellaren.api;

import android.app.Activity;

import com.ellaren.EllarenApplication;
import com.ellaren.data.UserService;
import com.ellaren.model.User2;
import com.ellaren.domain.service.SessionService;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.SentryLogger;
import com.fasterxml.jackson.databind.JsonNode;

import org.json.JSONException;

public class SignInHandler implements ApiCaller.ApiCallback {

    private Activity activity;
    private LoginListener listener;
    private String email;
    private String password;

    public SignInHandler(Activity activity, LoginListener listener){
        this.listener = listener;
        this.activity = activity;
    }

    private void postError(final Object result){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onAuthError(result);
            }
        });
    }

    private void postUser(final User2 user) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onUser(user);
            }
        });
    }

    @Override
    public void onError(Object result) {
        postError(result);
    }

    public void execute(Object... params){
        try {

            // params[0] is the e-mail and params[1] the password; with no params the earlier
            // fields are reused.
            if (params.length > 0) {
                email = (String) params[0];
                password = (String) params[1];
            }

            SessionService.createSession(activity,email, password, this);
        } catch (JSONException e) {
            // -1 marks a failure building the session request, as opposed to a server reply.
            postError(-1);
            SentryLogger.logError(e);
        }
    }

    @Override
    public void onSuccess(Object result) {

        try {

            JsonNode response = (JsonNode) result;

            // The e-mail from execute goes to the parser along with the reply.
            User2 user = UserParser.parseUser(response, email);

            if (user != null) {

                UserService.addUser(activity, user);

                // The user is already stored, so a failed data load still ends in onUser.
                EllarenApplication.loadUserData(activity, true, new ApiCaller.ApiCallback() {
                    @Override
                    public void onError(Object result) {
                        postUser(user);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        postUser(user);
                    }
                });
            }
            else
                postError(ResultCode.UNKNOW_ERROR);

        } catch (Exception e){
            postError(ResultCode.UNKNOW_ERROR);
            SentryLogger.logError(e);
        }

    }



}
