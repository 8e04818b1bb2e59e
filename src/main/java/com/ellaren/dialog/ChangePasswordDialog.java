/*
 * Collects the old, new and confirmation passwords and passes old and new to the hosting
 * SettingsUser activity once they pass the checks. setupView binds the three fields; cancel only
 * dismisses and OK runs onSubmit. onSubmit trims each value, marks empty fields with an error,
 * runs the shared password check, then compares the confirmation with the new password. It
 * forwards the passwords and dismisses only when no check failed.
 */
package com.ellaren.dialog;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import com.ellaren.ui.activity.SettingsUser;
import com.ellaren.util.ViewHelper;
import com.solucoes.clean.R;

public class ChangePasswordDialog extends BaseDialog {

	private AppCompatEditText oldPasswordField;
	private AppCompatEditText newPasswordField;
	private AppCompatEditText confirmPasswordField;

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_change_password;
	}

	private String readText(EditText editText) {
		return editText.getText().toString();
	}

	@Override
	protected int getDialogWidth() {
		return getResources().getDimensionPixelSize(R.dimen.dialog_size);
	}

	@Override
	protected void setupView(final View contentView) {
		oldPasswordField = contentView.findViewById(R.id.edittext_password_old);
		newPasswordField = contentView.findViewById(R.id.edittext_password_new);
		confirmPasswordField = contentView.findViewById(R.id.edittext_password_confirm);

		contentView.findViewById(R.id.dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCancel();
			}
		});
		contentView.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});
	}

	void onCancel() {
		dismiss();
	}

	void onSubmit() {
		// Failures build up here rather than returning at once, so both empty fields can be
		// flagged on one tap; the shared check below is the only step that stops straight away.
		boolean isValidForm = true;

		String oldPassword = readText(oldPasswordField).trim();
		String newPassword = readText(newPasswordField).trim();
		String confirmPassword = readText(confirmPasswordField).trim();

		if (oldPassword.length() == 0) {
			oldPasswordField.setError(getResources().getString(R.string.empty_edittext));
			isValidForm = false;
		}
		if (newPassword.length() == 0) {
			newPasswordField.setError(getResources().getString(R.string.empty_edittext));
			isValidForm = false;
		}

		// A true result stops the submit and focuses the new password field
		if (ViewHelper.checkPasswordValid(getContext(),newPasswordField)) {
			newPasswordField.requestFocus();
			return;
		}
		// Both sides are trimmed, so a confirmation of "abc " matches a new password of "abc".
		if (!confirmPassword.equals(newPassword)) {
			confirmPasswordField.setError(getResources().getString(R.string.invalid_password));
			isValidForm = false;
		}
		// The cast needs the host activity to be a SettingsUser; any other host throws
		// ClassCastException.
		if (isValidForm) {
			((SettingsUser) getActivity()).changePassword(oldPassword, newPassword);
			dismiss();
		}
	}
}
