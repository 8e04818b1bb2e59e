/*
 * Opens the share dialog when the add button is tapped. It builds a titled dialog that holds one
 * email field and logs the tap. It then hands this listener, the field and the dialog to a
 * ShareDialogShowListener before showing the dialog. Later steps, such as ShareEmailClickListener
 * and ShareRequestCallback, reach the activity through this object's activity field.
 */
package com.ellaren.ui.activity;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ellaren.util.DialogFactory;
import com.solucoes.clean.R;

class ShareButtonClickListener implements View.OnClickListener {

    final SharedCameraActivity activity;


    ShareButtonClickListener(SharedCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = DialogFactory.createTitledDialog(activity, R.string.share_camera);

        LinearLayout linearLayout = DialogFactory.createLinearLayout(activity);
        EditText input = DialogFactory.createEditText(activity, "", R.string.e_mail, new int[]{24, 24, 24, 24});
        input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        linearLayout.addView(input);
        builder.setView(linearLayout);

        activity.analytics.logTap("camShare_add_tap");

        AlertDialog dialog = builder.create();
        // The show listener must be set before show() so that it sees the first show event.
        dialog.setOnShowListener(new ShareDialogShowListener(this, input, dialog));
        dialog.show();
    }
}
