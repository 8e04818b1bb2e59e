/*
 * Receives the result of the rename task started by RenameClickListener. It reaches the dialog,
 * the fragment and the camera through clickListener.dialogListener.
 */
package com.ellaren.camera.fragment;

import com.ellaren.core.view.Utils;
import com.ellaren.model.Camera2;
import com.ellaren.util.SentryLogger;
import com.ellaren.view.listener.CameraUpdateListener;

/**
 * Handles the callback of the task that rename the camera.
 */
class RenameCallback implements CameraUpdateListener {
    // click listener
    final RenameClickListener clickListener;

    RenameCallback(RenameClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onUnauthorized() {
        // Only logs; the dialog stays open.
        SentryLogger.addBreadcrumb("MyCamerasFragment unauthorized");
    }

    @Override
    public void onSuccess(Camera2 camera) {
        // The dialog closes, and the entry in the fragment's cameras list found by indexOf takes
        // the returned title. If the camera is no longer in that list, indexOf gives -1 and get
        // throws.
        clickListener.dialogListener.dialog.dismiss();
        clickListener.dialogListener.fragment.cameras.get(
                clickListener.dialogListener.fragment.cameras.indexOf(
                        clickListener.dialogListener.camera)
        ).setTitle(camera.getTitle());

        clickListener.dialogListener.fragment.notifyAdapterChanged();
    }

    @Override
    public void onError(String error) {
        // The error toast is posted to the UI thread and skipped once the activity is gone.
        if (!Utils.activityIsActive(clickListener.dialogListener.fragment.getActivity())) return;
        clickListener.dialogListener.fragment.getActivity().runOnUiThread(
                new ShowErrorToastRunnable(this));
    }
}
