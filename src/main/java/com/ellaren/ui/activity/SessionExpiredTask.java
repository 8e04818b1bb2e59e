/*
 * Finishes a logout on the UI thread: it hides the progress dialog, shows the session-expired
 * toast, then opens the login screen with the bundle the callback kept.
 */
package com.ellaren.ui.activity;

import android.widget.Toast;

import com.solucoes.clean.R;

class SessionExpiredTask implements Runnable {
    final LoginCallback loginCallback;

    SessionExpiredTask(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    public void run() {
        loginCallback.activity.dismissProgress();
        Toast.makeText(loginCallback.activity, R.string.session_expired, Toast.LENGTH_LONG).show();
        loginCallback.activity.goToLogin(loginCallback.bundle);
    }
}
