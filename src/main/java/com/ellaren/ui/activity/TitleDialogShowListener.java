package com.ellaren.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Once the rename dialog of a recording shows, takes over its positive button with
 * TitleSaveClickListener, so the dialog stays open until the new title is saved.
 */
class TitleDialogShowListener implements DialogInterface.OnShowListener {
    final WatchMyVideos videos;
    final EditText text;
    final AlertDialog dialog;

    TitleDialogShowListener(WatchMyVideos videos, EditText text, AlertDialog dialog) {
        this.videos = videos;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new TitleSaveClickListener(this));
    }
}
