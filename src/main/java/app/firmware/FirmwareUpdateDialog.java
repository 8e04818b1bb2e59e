package app.firmware;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.ellaren.util.DialogFactory;
import com.solucoes.clean.R;

/**
 * The dialogs of a camera firmware update: the prompt, the progress (indeterminate until the
 * camera reports a percentage) and the failure message. progressDialog is the one showing.
 */
public class FirmwareUpdateDialog {

    private final Activity activity;
    public ProgressDialog progressDialog;

    public FirmwareUpdateDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * The camera reports its version as one int, one byte per part: 0x01020304 is "1.2.3.4".
     */
    public static String formatVersion(int version) {
        return ((version >>> 24) & 0xFF) + "." + ((version >>> 16) & 0xFF) + "." + ((version >>> 8) & 0xFF) + "." + (version & 0xFF);
    }

    /**
     * Offers the version. Accepting opens the progress dialog before onUpdate sends the update.
     */
    public void showUpdatePrompt(String version, final DialogInterface.OnClickListener onUpdate, DialogInterface.OnClickListener onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, DialogFactory.getDialogTheme());
        builder.setTitle(R.string.update_firmware_ota);
        builder.setMessage(activity.getString(R.string.firmware_update_available, version));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                createDialog(activity.getString(R.string.starting_update), 0, true, false).show();
                onUpdate.onClick(dialog, which);
            }
        });
        builder.setNegativeButton(R.string.cancel, onCancel);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Builds (without showing) the progress dialog that becomes progressDialog.
     */
    public ProgressDialog createDialog(String message, int progress, boolean indeterminate, boolean cancelable) {
        progressDialog = new ProgressDialog(activity, DialogFactory.getDialogTheme());
        progressDialog.setTitle(R.string.update_firmware_ota);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(indeterminate ? ProgressDialog.STYLE_SPINNER : ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(indeterminate);
        progressDialog.setMax(100);
        progressDialog.setProgress(progress);
        progressDialog.setCancelable(cancelable);
        return progressDialog;
    }

    /**
     * Replaces the progress dialog by one with the new message and mode, keeping the progress.
     */
    public void updateProgressMessage(String message, boolean indeterminate, boolean cancelable) {
        int progress = progressDialog != null ? progressDialog.getProgress() : 0;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        createDialog(message, progress, indeterminate, cancelable).show();
    }

    /**
     * Closes the progress dialog when dismiss is set; failed then tells the user the update did
     * not complete.
     */
    public void hideProgress(final boolean dismiss, final boolean failed) {
        final ProgressDialog dialog = progressDialog;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dismiss && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (failed && !activity.isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, DialogFactory.getDialogTheme());
                    builder.setMessage(R.string.error_update_firmware);
                    builder.setNegativeButton(R.string.close, null);
                    builder.show();
                }
            }
        });
    }
}
