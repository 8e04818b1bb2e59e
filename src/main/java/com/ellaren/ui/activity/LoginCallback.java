/*
 * Receives the logout result for openLogin. A finished logout hands off to SessionExpiredTask on
 * the UI thread and ignores the success flag. An error keeps the user on the current screen.
 */
package com.ellaren.ui.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.ellaren.api.LogoutCallback;
import com.solucoes.clean.R;

class LoginCallback implements LogoutCallback {
    final WhitelabelActivity activity;
    final Bundle bundle;

    LoginCallback(WhitelabelActivity activity, Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public void onLogout(boolean success) {
        activity.runOnUiThread(new SessionExpiredTask(this));
    }

    @Override
    public void onLogoutError() {
        // Clearing loginOpened lets a later openLogin call try again.
        activity.loginOpened = false;
        activity.dismissProgress();
        Toast.makeText(activity, R.string.error_title, Toast.LENGTH_LONG).show();
    }
}
