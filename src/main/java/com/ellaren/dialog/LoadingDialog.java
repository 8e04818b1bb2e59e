/*
 * Full-screen loading overlay. It uses the base creation path, then widens the window to match the
 * parent in both directions, replacing the size the base applied.
 */
package com.ellaren.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solucoes.clean.R;

public class LoadingDialog extends BaseDialog {

	private TextView syncView;

	@Override
	protected int getLayoutId() {
		return R.layout.layout_loading;
	}

	/**
	 * The base applies this width first; onCreateDialog then replaces it with match-parent.
	 */
	@Override
	protected int getDialogWidth() {
		return getResources().getDimensionPixelSize(R.dimen.dialog_size);
	}

	@Override
	protected void setupView(View contentView) {
		syncView = contentView.findViewById(R.id.sync);
		// The sync label in the shared loading layout stays hidden for this dialog.
		syncView.setVisibility(View.GONE);
	}

	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		Window window = dialog.getWindow();
		// getWindow can return null, so the resize is guarded.
		if (window != null) {
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		return dialog;
	}
}
