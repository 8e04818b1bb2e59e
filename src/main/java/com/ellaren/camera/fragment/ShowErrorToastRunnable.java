package com.ellaren.camera.fragment;

import android.widget.Toast;

import com.solucoes.clean.R;

/**
 * Runnable to show a simple error message in a UI thread.
 */
class ShowErrorToastRunnable implements Runnable {
  // callback
  final RenameCallback callback;

  ShowErrorToastRunnable (RenameCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    // Runs on the UI thread, posted by RenameCallback.onError only after the activity was found
    // active.
    Toast.makeText(callback.clickListener.dialogListener.fragment.getActivity(),
        callback.clickListener.dialogListener.fragment.getActivity()
            .getResources().getString(R.string.error_title),
        Toast.LENGTH_SHORT).show();
  }
}
