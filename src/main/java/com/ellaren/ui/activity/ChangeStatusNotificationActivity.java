/*
 * Entry point for the status app shortcut. When launched with an intent action, it hands the work
 * to ShortcutReporter; otherwise it opens AuthActivity and finishes. On destroy, it reports the
 * status shortcut as used.
 */
package com.ellaren.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Bundle;

import com.ellaren.api.tasks.ShortcutReporter;
import com.ellaren.util.SentryLogger;

public class ChangeStatusNotificationActivity extends Activity {

    @Override
    protected void onDestroy() {

        final int currentApiVersion = Build.VERSION.SDK_INT;
        try {
            // ShortcutManager exists from API 25 (N_MR1), so older devices skip the report. Any
            // failure is only logged, so super.onDestroy still runs.
            if (currentApiVersion >= Build.VERSION_CODES.N_MR1) {
                ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                if (shortcutManager != null) {
                    shortcutManager.reportShortcutUsed("status");
                }
            }
        } catch (Exception e) {
            SentryLogger.logError(e);
        }

        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.getAction() != null) {
            new ShortcutReporter().execute(this);
        } else {
            startActivity(new Intent(this, AuthActivity.class));
            finish();
        }
    }
}
