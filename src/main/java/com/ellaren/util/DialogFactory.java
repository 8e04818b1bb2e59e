package com.ellaren.util;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solucoes.clean.R;

/**
 * Builds the app's simple dialogs: the dialog theme, a titled builder, and a form of text fields.
 */
public class DialogFactory {

    /** The theme every app dialog is built with. */
    public static int getDialogTheme() {
        return R.style.AppDialogTheme;
    }

    public static AlertDialog.Builder createTitledDialog(Context context, int titleId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, getDialogTheme());
        builder.setTitle(titleId);
        // The OnShowListeners of these dialogs take over the positive button, so the dialog stays
        // open until the input is accepted.
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.cancel, null);
        return builder;
    }

    /** A vertical layout to hold the dialog's fields. */
    public static LinearLayout createLinearLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /**
     * A single-line field holding text, with the hint and the margins {left, top, right, bottom}
     * in dp.
     */
    public static EditText createEditText(Context context, String text, int hintId, int[] marginsDp) {
        EditText editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setText(text);
        editText.setHint(hintId);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(dp(context, marginsDp[0]), dp(context, marginsDp[1]),
                dp(context, marginsDp[2]), dp(context, marginsDp[3]));
        editText.setLayoutParams(params);
        return editText;
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
