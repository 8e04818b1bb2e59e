/*
 * Checks the address typed into the share dialog and sends an invite only when the address is
 * valid and new. An empty field, or text that fails Android's email pattern, gets an inline error
 * and focus, and the dialog stays open. An address already in the shared list closes the dialog
 * without a request. Otherwise ShareService.inviteByEmail is called for the activity's camera, and
 * a new ShareRequestCallback handles the reply.
 */
package com.ellaren.ui.activity;

import android.util.Patterns;
import android.view.View;

import com.ellaren.model.Choice;
import com.ellaren.util.ViewHelper;
import com.solucoes.clean.R;

class ShareEmailClickListener implements View.OnClickListener {
    final ShareDialogShowListener dialogListener;

    ShareEmailClickListener(ShareDialogShowListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View view) {
        String errorMessage;
        if (ViewHelper.isTextEmpty(dialogListener.emailInput)) {
            errorMessage = dialogListener.buttonListener.activity.getResources().getString(R.string.empty_edittext);
            dialogListener.emailInput.setError(errorMessage);
            dialogListener.emailInput.requestFocus();
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(dialogListener.emailInput.getText().toString()).matches()) {
            errorMessage = dialogListener.buttonListener.activity.getResources().getString(R.string.email_error);
            dialogListener.emailInput.setError(errorMessage);
            dialogListener.emailInput.requestFocus();
        }
        else  {
            // ENABLE SHARE WITH USER
            String newEmail = dialogListener.emailInput.getText().toString();

            // Check if email exist already
            for (Choice choice : dialogListener.buttonListener.activity.users) {
                // The match ignores case, so upper- and lower-case forms of one address count as
                // the same user. The dialog closes and no request is sent.
                if (choice.getLabel().equalsIgnoreCase(newEmail)) {
                    dialogListener.dialog.dismiss();
                    return;
                }
            }

            // If not, proceed with adding
            dialogListener.buttonListener.activity.shareService.inviteByEmail(
                    dialogListener.buttonListener.activity.cameraId,
                    newEmail,
                    new ShareRequestCallback(this)
            );
        }
    }
}
