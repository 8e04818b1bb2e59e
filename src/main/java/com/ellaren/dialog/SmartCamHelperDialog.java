/*
 * Full-screen helper overlay whose text and image can be swapped. setTextResId and setImageResId
 * store resource ids that setupView applies; 0 means keep the layout's own content. The title is
 * tinted for the current brand. A tap on the content view dismisses the dialog.
 */
package com.ellaren.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaren.data.WhiteLabelService;
import com.ellaren.util.ViewHelper;
import com.solucoes.clean.R;

public class SmartCamHelperDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * 0 marks an id as unset, and the setters must run before the dialog is created.
	 */
	private int textResId = 0;
	private int imageResId = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_smart_cam_helper;
	}

	@Override
	protected int getDialogWidth() {
		return LinearLayout.LayoutParams.MATCH_PARENT;
	}

	@Override
	protected int getDialogHeight() {
		return LinearLayout.LayoutParams.MATCH_PARENT;
	}

	@Override
	protected void setupView(View contentView) {
    ViewHelper.applyTextColorForBrand(contentView.findViewById(R.id.txt_title),
        WhiteLabelService.getWhiteLabel(getActivity()));

		if (textResId != 0) {
			TextView textView = contentView.findViewById(R.id.txt_reset);
			textView.setText(textResId);
		}
		if (imageResId != 0) {
			ImageView imageView = contentView.findViewById(R.id.logo2);
			imageView.setImageResource(imageResId);
		}

		// Registering the dialog itself as the click listener on the root sends those taps to
		// onClick.
		contentView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		dismiss();
	}

	public void setImageResId(int image) {
		this.imageResId = image;
	}

	public void setTextResId(int text) {
		this.textResId = text;
	}

}
