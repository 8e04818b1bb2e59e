package com.ellaren.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Once the camera title dialog shows, takes over its positive button with TitleClickListener, so
 * an empty title keeps the dialog open.
 */
class TitleDialogListener implements DialogInterface.OnShowListener {
    final EasycamSettingsActivity activity;
    final EditText titleEdit;
    final AlertDialog dialog;

    TitleDialogListener(EasycamSettingsActivity activity, EditText titleEdit, AlertDialog dialog) {
        this.activity = activity;
        this.titleEdit = titleEdit;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new TitleClickListener(this));
    }
}
