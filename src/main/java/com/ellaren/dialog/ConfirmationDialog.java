/*
 * Yes/no confirmation whose text and action are supplied before it is shown. setMessage stores the
 * text that setupView writes into the title view, and setListener stores the callback. Confirm
 * calls the listener, if one is set, and then dismisses; cancel only dismisses. setupView runs
 * inside onCreateDialog, so setMessage must be called before the dialog is created for the text to
 * appear.
 */
package com.ellaren.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solucoes.clean.R;

public class ConfirmationDialog extends BaseDialog {


	private TextView confirmView;
	private TextView cancelView;
	private TextView titleView;

	private OnConfirmListener listener;
	private String message;

	/**
	 * Callers get the host's application context rather than the activity, so getActivity must be
	 * non-null and the fragment must be attached.
	 */
	@Override
	public Context getContext() {
		return getActivity().getApplicationContext();
	}

	@Override
	protected void setupView(View contentView) {
		confirmView = contentView.findViewById(R.id.confirm_dialog);
		cancelView = contentView.findViewById(R.id.cancel_dialog);
		titleView = contentView.findViewById(R.id.title_dialog);

		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onConfirm();
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onCancel();
			}
		});

		titleView.setText(message);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_confirmation_yes_no;
	}

	@Override
	protected int getDialogWidth() {
		return getResources().getDimensionPixelSize(R.dimen.dialog_size);
	}


	void onCancel() {
		dismiss();
	}

	void onConfirm() {
		if (listener != null) {
			listener.onConfirm();
		}
		dismiss();
	}

	public void setListener(OnConfirmListener listener) {
		this.listener = listener;
	}

	/**
	 * Called only by the confirm button, before the dialog dismisses.
	 */
	public interface OnConfirmListener {
		public void onConfirm();
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
