/** Stand-in for the florent37 single-date-and-time picker (no served version): its bottom sheet helper. */
package com.github.florent37.singledateandtimepicker.internal;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Shows a layout in a bottom sheet. The listener hears onLoaded(view) once the layout is inflated
 * and before the sheet shows, then onOpen, and onClose when the sheet goes away.
 */
public class PickerDialog {

    public interface PickerDialogListener {

        void onOpen();

        void onLoaded(View view);

        void onClose();
    }

    private final Context context;
    private final int layoutId;
    private PickerDialogListener listener;
    private BottomSheetDialog dialog;

    public PickerDialog(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public void setListener(PickerDialogListener listener) {
        this.listener = listener;
    }

    public void display() {
        View view = LayoutInflater.from(context).inflate(layoutId, null, false);
        dialog = new BottomSheetDialog(context);
        dialog.setContentView(view);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                if (listener != null) {
                    listener.onOpen();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        if (listener != null) {
            listener.onLoaded(view);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
