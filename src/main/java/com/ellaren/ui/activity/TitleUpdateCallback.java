/*
 * Receives the title update result and, only while the activity is active, posts it to the UI
 * thread. Errors go to TitleErrorRunnable and success to TitleUpdateRunnable, and both reach the
 * activity and dialog through saveListener.dialogListener.
 */
package com.ellaren.ui.activity;

import com.ellaren.data.api.RequestCallback;

class TitleUpdateCallback implements RequestCallback {
    final TitleSaveClickListener saveListener;
    final String title;

    TitleUpdateCallback(TitleSaveClickListener saveListener, String title) {
        this.saveListener = saveListener;
        this.title = title;
    }

    @Override
    public void onError(final Object error) {
        if (!saveListener.dialogListener.videos.isActive()) {
            return;
        }

        saveListener.dialogListener.videos.runOnUiThread(new TitleErrorRunnable(this, error));
    }

    @Override
    public void onSuccess() {
        if (!saveListener.dialogListener.videos.isActive()) {
            return;
        }

        saveListener.dialogListener.videos.runOnUiThread(new TitleUpdateRunnable(this));
    }




}
