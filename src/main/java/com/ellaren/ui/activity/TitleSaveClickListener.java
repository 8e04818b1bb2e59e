/*
 * On click, checks the edit dialog's title field. An empty field gets an inline error and focus,
 * and nothing is sent. Otherwise its text is sent as the new title of the activity's current
 * video, with a TitleUpdateCallback that carries the same text to the success path.
 */
package com.ellaren.ui.activity;

import android.view.View;

import com.ellaren.data.api.video.UpdateVideoTitleRequest;
import com.ellaren.util.ViewHelper;
import com.solucoes.clean.R;

class TitleSaveClickListener implements View.OnClickListener {
    final TitleDialogShowListener dialogListener;

    TitleSaveClickListener(TitleDialogShowListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View v) {
        if (ViewHelper.isTextEmpty(dialogListener.text)) {
            dialogListener.text.setError(dialogListener.videos.getResources().getString(R.string.empty_edittext));
            dialogListener.text.requestFocus();
        } else {
            final String newTitle = dialogListener.text.getText().toString();
            new UpdateVideoTitleRequest(
                    dialogListener.videos,

                    new TitleUpdateCallback(this, newTitle)).
                    update(dialogListener.videos.currentVideo.getId(), newTitle);
        }
    }


}
