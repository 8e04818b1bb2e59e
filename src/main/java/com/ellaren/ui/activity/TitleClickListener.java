/*
 * Validates the title field of the change-title dialog and, when it is not empty, writes the text
 * to the activity's device, shows it as the subtitle of row 1 and closes the dialog; an empty
 * field gets an error and keeps focus.
 */
package com.ellaren.ui.activity;

import android.view.View;

import com.ellaren.util.SentryLogger;
import com.ellaren.util.ViewHelper;
import com.solucoes.clean.R;

class TitleClickListener implements View.OnClickListener {
    final TitleDialogListener listener;

    TitleClickListener(TitleDialogListener dialogListener) {
        this.listener = dialogListener;
    }

    @Override
    public void onClick(View view) {
        if (ViewHelper.isTextEmpty(listener.titleEdit)) {
            listener.titleEdit.setError(listener.activity.getResources().getString(R.string.empty_edittext));
            listener.titleEdit.requestFocus();
        } else {
            SentryLogger.addBreadcrumb("EasycamSettingsActivity  update title");
            listener.activity.device.setTitle(listener.titleEdit.getText().toString());
            listener.activity.settingsAdapter.setItemSubtitle(1, listener.activity.device.getTitle());
            listener.dialog.dismiss();
        }
    }
}
