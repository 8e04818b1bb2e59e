/*
 * Checks the rename dialog's text on a button click and starts RenameCameraTask with a
 * RenameCallback that completes the rename.
 */
package com.ellaren.camera.fragment;

import android.view.View;

import com.ellaren.util.SentryLogger;
import com.ellaren.util.ViewHelper;
import com.ellaren.view.camera.RenameCameraTask;
import com.solucoes.clean.R;

/**
 * Responds to a click on the rename dialog box button.
 */
class RenameClickListener implements View.OnClickListener {
    // dialog listener
    final RenameDialogListener dialogListener;

    RenameClickListener(RenameDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View v) {
        // verify if edit text is empty
        if (ViewHelper.isTextEmpty(dialogListener.editText)) {
            // An empty title puts an error on the field and leaves the dialog open for another
            // try.
            dialogListener.editText.setError(dialogListener.fragment.getResources().getString(R.string.empty_edittext));
            dialogListener.editText.requestFocus();
        } else {
            // The camera's title changes before the task reports back and is not restored on
            // error. The dialog is dismissed only in RenameCallback.onSuccess.
            dialogListener.camera.setTitle(dialogListener.editText.getText().toString());
            new RenameCameraTask(dialogListener.fragment.getActivity(), dialogListener.camera, new RenameCallback(this));

            SentryLogger.addBreadcrumb("MyCamerasFragment update title camera");
        }
    }
}
