package com.ellaren.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

/**
 * Once the share dialog shows, takes over its positive button with ShareEmailClickListener, so
 * the dialog stays open until the invite succeeds.
 */
class ShareDialogShowListener implements DialogInterface.OnShowListener {
    final ShareButtonClickListener buttonListener;
    final EditText emailInput;
    final AlertDialog dialog;

    ShareDialogShowListener(ShareButtonClickListener buttonListener, EditText emailInput, AlertDialog dialog) {
        this.buttonListener = buttonListener;
        this.emailInput = emailInput;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new ShareEmailClickListener(this));
    }
}
