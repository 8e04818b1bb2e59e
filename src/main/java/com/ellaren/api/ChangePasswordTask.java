package com.ellaren.api;

import android.app.Activity;

import com.ellaren.domain.service.NewPasswordService;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.SentryLogger;

/**
 * Sets a new password with the token of an e-mailed reset link. The callback runs on the network
 * thread.
 */
public class ChangePasswordTask {

    public void changePassword(Activity activity, final ChangePasswordCallback callback, String token, String newPassword) {
        try {
            NewPasswordService.resetPassword(activity.getApplicationContext(), token, newPassword, new ApiCaller.ApiCallback() {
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
            callback.onError(null);
        }
    }
}
