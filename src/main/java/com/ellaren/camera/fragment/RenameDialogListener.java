package com.ellaren.camera.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import com.ellaren.model.Camera2;

/**
 * Once the rename dialog shows, takes over its positive button with RenameClickListener, so the
 * dialog stays open until the rename succeeds.
 */
class RenameDialogListener implements DialogInterface.OnShowListener {
    final MyCamerasFragment fragment;
    final EditText editText;
    final AlertDialog dialog;
    final Camera2 camera;

    RenameDialogListener(MyCamerasFragment fragment, EditText editText, AlertDialog dialog, Camera2 camera) {
        this.fragment = fragment;
        this.editText = editText;
        this.dialog = dialog;
        this.camera = camera;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new RenameClickListener(this));
    }
}
