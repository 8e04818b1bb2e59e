/*
 * execute calls the authenticate check. On success it parses the reply into a User2, passing the
 * stored user's email to the parser, and saves the result. Parsing and storing run on the thread
 * the API answers on; only the listener calls are posted to the main-looper Handler.
 */
package com.ellaren.chat.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ellaren.api.UserParser;
import com.ellaren.chat.listener.RequestListener;
import com.ellaren.core.view.Utils;
import com.ellaren.data.UserService;
import com.ellaren.domain.service.UserApi;
import com.ellaren.model.User2;
import com.ellaren.network.ApiCaller;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * Re-reads the logged-in user from the server (after a USER_SYNC or logout push, or when a video
 * opens) and stores it. An expired session is reported through onUnauthorized. The listener runs
 * on the main thread.
 */
public class ConfigSync {

    private final RequestListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ConfigSync(RequestListener listener) {
        this.listener = listener;
    }

    public void execute(final Context context) {
        UserApi.authenticateCheck(context, new ApiCaller.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                User2 stored = UserService.getUser(context);
                // The result is cast to JsonNode without a check, and the stored email, null when
                // no user is stored, goes to the parser as its second argument.
                final User2 user = UserParser.parseUser((JsonNode) result, stored != null ? stored.getEmail() : null);
                // A null parse leaves the stored user as it was.
                if (user != null) {
                    UserService.addUser(context, user);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // onData comes only with a parsed user, but onSuccess follows in both
                        // cases, so onSuccess alone does not mean new data arrived.
                        if (user != null) {
                            listener.onData(user);
                        }
                        listener.onSuccess();
                    }
                });
            }

            @Override
            public void onError(final Object result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.isUnauthorized(result)) {
                            // Only for an expired session is the server's message pulled out;
                            // other errors go to the listener raw.
                            listener.onUnauthorized(Utils.getMessageString(result));
                        } else {
                            listener.onError(result);
                        }
                    }
                });
            }
        });
    }
}
