/*
 * Two-button question dialog with an optional title and optional button labels. setTitle and
 * setListener store values before creation; setupView then binds the buttons and applies only
 * texts that are not null, so otherwise each view keeps its layout default. Each button tells the
 * listener, if one is set, and then dismisses.
 */
package com.ellaren.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solucoes.clean.R;

public class QuestionDialog extends BaseDialog {

	private TextView titleView;
	private Button okButton;
	private Button cancelButton;
	private OnQuestionListener listener;
	private String title;
	private String confirmText;
	private String cancelText;

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_question;
	}

	@Override
	protected int getDialogWidth() {
		return getResources().getDimensionPixelSize(R.dimen.dialog_size);
	}

	@Override
	protected void setupView(View contentView) {
		titleView = contentView.findViewById(R.id.text_title);
		okButton = contentView.findViewById(R.id.ok_button);
		cancelButton = contentView.findViewById(R.id.cancel_button);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onOk();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onCancel();
			}
		});

		// Each null check leaves the layout's own text in place when nothing was supplied.
		if (title != null) {
			titleView.setText(title);
		}
		if (confirmText != null) {
			okButton.setText(confirmText);
		}
		if(cancelText != null){
			cancelButton.setText(cancelText);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The listener runs before dismiss is requested.
	 */
	void onCancel() {
		if (listener != null) {
			listener.onCancel();
		}
		dismiss();
	}

	void onOk() {
		if (listener != null) {
			listener.onOk();
		}
		dismiss();
	}

	public void setListener(OnQuestionListener listener) {
		this.listener = listener;
	}

	/**
	 * Must be called before the dialog is created, because setupView reads the title only once.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Exactly one of these fires per button press.
	 */
	public interface OnQuestionListener {
		void onOk();

		void onCancel();
	}
}
