/*
 * Registers a new account in the background. On success it stores the returned user, loads its
 * data and hands the user to the listener on the UI thread. doInBackground passes a parameter map
 * to SignupService with the task itself as callback, and onSuccess parses the reply together with
 * the e-mail taken from that map. Every outcome reaches the listener through runOnUiThread, as
 * onUser or onAuthError.
 */
package com.ellaren.api;

import android.app.Activity;
import android.os.AsyncTask;

import com.ellaren.EllarenApplication;
import com.ellaren.data.UserService;
import com.ellaren.model.User2;
import com.ellaren.domain.service.SignupService;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.SentryLogger;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;

public class RegisterTask extends AsyncTask<Object, Integer,Void> implements ApiCaller.ApiCallback{

    private Activity activity;
    private LoginListener listener;
    /**
     * Kept from the request so onSuccess can pass it to UserParser.
     */
    private String email;
    private HashMap<String,Object> params;

    public RegisterTask(Activity activity, LoginListener listener){
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Runs on the UI thread; the result may be a server result, -1, or ResultCode.UNKNOW_ERROR.
     */
    private void postError(final Object result) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onAuthError(result);
            }
        });

    }

    private void postUser(final User2 user){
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

    @Override
    protected Void doInBackground(Object... args) {

        if (args.length >= 3) {

            String session = (String) args[0];

            email = (String) args[1];

            String captchaToken = (String) args[2];

        }
        else
        {

            // Single-argument form: args[0] must be the sign-up parameter map.
            params = (HashMap<String, Object>) args[0];

            try {

                if (params != null) {
                    // A missing email key yields an empty string rather than null.
                    email = params.containsKey("email") ? params.get("email").toString() : "";
                    if (params.containsKey("name"))
                        params.get("name").toString();
                }

                SignupService.signUp(activity.getApplicationContext(), params, this);

            } catch (Exception e) {
                SentryLogger.logError(e);
                // -1 marks a local failure before or during the sign-up call, not a server reply.
                postError(-1);
            }
        }

        return null;
    }

    @Override
    public void onSuccess(Object result) {

        // The e-mail captured in doInBackground is passed along with the reply.
        User2 user = UserParser.parseUser((JsonNode) result, email);

        if (user != null) {
            try {
                UserService.addUser(activity, user);
                // The account is already stored, so the listener gets the user whether the data
                // load fails or succeeds.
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
            } catch (Exception e) {
                // An exception while storing the user or starting the data load is reported as
                // UNKNOW_ERROR.
                postError(ResultCode.UNKNOW_ERROR);
            }

        }
        else
            postError(ResultCode.UNKNOW_ERROR);
    }
}
