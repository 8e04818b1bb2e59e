/*
 * Holds the settings activity, the dialog and its three password fields for PasswordClickListener,
 * which receives this listener as its source of them. onShow installs that click listener on the
 * positive button; this has to wait until the dialog is shown, because AlertDialog creates its
 * buttons only then, and it replaces the default handler that would always dismiss the dialog.
 */
package com.ellaren.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Once the camera password dialog shows, takes over its positive button with
 * PasswordClickListener, so invalid input keeps the dialog open.
 */
class PasswordDialogListener implements DialogInterface.OnShowListener {
    final EasycamSettingsActivity activity;
    final EditText oldPasswordEdit;
    final AlertDialog dialog;
    final EditText newPasswordEdit;
    final EditText confirmPasswordEdit;

    PasswordDialogListener(EasycamSettingsActivity activity, EditText oldPasswordEdit, AlertDialog dialog,
                           EditText newPasswordEdit, EditText confirmPasswordEdit) {
        this.activity = activity;
        this.oldPasswordEdit = oldPasswordEdit;
        this.dialog = dialog;
        this.newPasswordEdit = newPasswordEdit;
        this.confirmPasswordEdit = confirmPasswordEdit;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new PasswordClickListener(this));
    }
}
