/*
 * Asks for an e-mail address for password recovery. onSubmit stops at the first failing check
 * (field not bound, empty, or not matching Android's EMAIL_ADDRESS pattern) and marks the field
 * with an error. Otherwise it passes the text to the host if the host is an AuthActivity, and
 * dismisses either way. Cancelling records a logging breadcrumb before dismissing.
 */
package com.ellaren.dialog;

import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.ellaren.ui.activity.AuthActivity;
import com.ellaren.util.SentryLogger;
import com.solucoes.clean.R;

public class RecoveryEmailDialog extends BaseDialog {

	private EditText emailField;

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_recovery_email;
	}

	@Override
	protected int getDialogWidth() {
		return getResources().getDimensionPixelSize(R.dimen.dialog_size);
	}

	@Override
	protected void setupView(final View contentView) {
		emailField = contentView.findViewById(R.id.edittext_email);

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

	public boolean isValidEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	void onCancel() {
		SentryLogger.addBreadcrumb("recovery email canceled");
		dismiss();
	}

	void onSubmit() {
		// Covers a submit that arrives before setupView has bound the field.
		if (emailField == null) {
			return;
		}

		if (emailField.getText().length() == 0) {
			emailField.setError(getResources().getString(R.string.empty_edittext));
			return;
		}
		if (!isValidEmail(emailField.getText().toString())) {
			emailField.setError(getResources().getString(R.string.invalid_email_text));
			return;
		}

		FragmentActivity activity = getActivity();
		// Any other host skips the request, but the dialog still closes below.
		if (activity instanceof AuthActivity) {
			AuthActivity authActivity = (AuthActivity) activity;
			authActivity.requestPasswordRecovery(emailField != null ? emailField.getText().toString() : null);
		}

		dismiss();
	}
}
