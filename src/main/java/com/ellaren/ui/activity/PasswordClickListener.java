/*
 * Validates the change-password dialog fields held by a PasswordDialogListener and, when they
 * pass, sets the new password on the activity's device. The checks run in a fixed order and only
 * the first failing one sets an error; for example, new "b" and confirm "c" flag the confirm field
 * even if the old password is also wrong. A new password equal to the old one just closes the
 * dialog. The change is made on the device object only; nothing is sent to the camera from here.
 */
package com.ellaren.ui.activity;

import android.view.View;

import com.ellaren.util.SentryLogger;
import com.ellaren.util.ViewHelper;
import com.solucoes.clean.R;

class PasswordClickListener implements View.OnClickListener {
    final PasswordDialogListener listener;

    PasswordClickListener(PasswordDialogListener dialogListener) {
        this.listener = dialogListener;
    }

    @Override
    public void onClick(View view) {
        final String vOld = listener.oldPasswordEdit.getText().toString();
        final String vNew = listener.newPasswordEdit.getText().toString();
        final String vConfirm = listener.confirmPasswordEdit.getText().toString();

        if (ViewHelper.isTextEmpty(listener.oldPasswordEdit)) {
            listener.oldPasswordEdit.setError(listener.activity.getResources().getString(R.string.empty_edittext));
            listener.oldPasswordEdit.requestFocus();
        } else if (ViewHelper.isTextEmpty(listener.newPasswordEdit)) {
            listener.newPasswordEdit.setError(listener.activity.getResources().getString(R.string.empty_edittext));
            listener.newPasswordEdit.requestFocus();
        } else if (ViewHelper.isTextEmpty(listener.confirmPasswordEdit)) {
            listener.confirmPasswordEdit.setError(listener.activity.getResources().getString(R.string.empty_edittext));
            listener.confirmPasswordEdit.requestFocus();
        } else if (!vNew.equals(vConfirm)) {
            listener.confirmPasswordEdit.setError(listener.activity.getResources().getString(R.string.passwords_do_not_match));
            listener.confirmPasswordEdit.requestFocus();
        } else if (!vOld.equals(listener.activity.device.getPassword())) {
            listener.oldPasswordEdit.setError(listener.activity.getResources().getString(R.string.password_invalid));
            listener.oldPasswordEdit.requestFocus();
        } else if (vOld.equals(vNew)) {
            listener.dialog.dismiss();
        } else {
            SentryLogger.addBreadcrumb("EasycamSettingsActivity  change password");
            listener.activity.device.setPassword(vNew);
            listener.dialog.dismiss();
        }
    }
}
