/*
 * Base for dialogs with no border and no title. onCreateDialog inflates the layout from
 * getLayoutId, sets it as the content, sizes the window, then passes the inflated view to
 * setupView.
 */
package com.ellaren.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import androidx.annotation.Nullable;

import com.solucoes.clean.R;

public abstract class BaseDialog extends BaseDialogFragment {

	private View contentView;

	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogNoBorder);
		// The title feature has to be requested before setContentView below, or Android throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		contentView = getActivity().getLayoutInflater().inflate(getLayoutId(), null, false);
		dialog.setContentView(contentView);
		dialog.getWindow().setLayout(getDialogWidth(), getDialogHeight());
		setupView(contentView);
		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	protected abstract void setupView(View contentView);

	/**
	 * Subclasses may override this; the default wraps the content's height.
	 */
	protected int getDialogHeight() {
		return LayoutParams.WRAP_CONTENT;
	}

	protected abstract int getLayoutId();

	protected abstract int getDialogWidth();
}
