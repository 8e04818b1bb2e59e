/*
 * One-button message dialog that keeps its text when it is recreated. setMessage stores the text,
 * onSaveInstanceState writes it under the "title" key, and onCreate restores it before
 * onCreateDialog runs setupView to show it. The button dismisses the dialog and then notifies the
 * listener, if one is set.
 */
package com.ellaren.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solucoes.clean.R;

public class SingleMessageDialog extends BaseDialog {

	private OnDismissListener listener;

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_single_message;
	}

	@Override
	protected int getDialogWidth() {
		return getResources().getDimensionPixelSize(R.dimen.dialog_size);
	}

	private TextView titleView;
	private String message;

	@Override
	protected void setupView(final View contentView) {
		titleView = contentView.findViewById(R.id.dialog_title);

		contentView.findViewById(R.id.dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissWithCallback();
			}
		});

		titleView.setText(message);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// State is restored only when a bundle exists and holds the key; a fresh instance keeps
		// the value from setMessage.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("title")) {
				message = savedInstanceState.getString("title");
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Nothing is saved for a null message, which is why onCreate checks containsKey.
		if (message != null) {
			outState.putString("title", message);
		}
	}

	/**
	 * Dismiss is requested before the callback runs.
	 */
	void dismissWithCallback() {
		dismiss();
		if (listener != null) {
			listener.onDismiss();
		}
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public interface OnDismissListener {
		void onDismiss();
	}
}
