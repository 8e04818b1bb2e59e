/*
 * Lets a user set a new password from a reset link. onCreate reads the token query parameter from
 * the launching intent's data URI. It leaves the screen through onBackPressed when there is no
 * URI, the token is empty, or reading it throws. BtnChange validates both fields in a fixed order,
 * then hides the form, shows the progress wheel and passes the token and new password to
 * ChangePasswordTask. The callbacks move back to the UI thread, clear the click guard and show
 * either a success dialog that leads to AuthActivity or an error message that brings the form
 * back.
 */
package com.ellaren.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.ellaren.AppConfig;
import com.ellaren.api.ChangePasswordCallback;
import com.ellaren.api.ChangePasswordTask;
import com.ellaren.api.ResultCode;
import com.ellaren.core.view.Utils;
import com.ellaren.data.UserService;
import com.ellaren.data.WhiteLabelService;
import com.ellaren.util.DialogFactory;
import com.ellaren.util.SentryLogger;
import com.ellaren.util.ViewHelper;
import com.google.android.material.textfield.TextInputLayout;
import com.solucoes.clean.R;

public class ChangePassActivity extends WhitelabelActivity {

    /**
     * Prefix for breadcrumbs written from showError.
     */
    private String TAG = "ChangePassActivity ";
    private TextInputLayout newPassLayout, repeatPassLayout;
    private AppCompatEditText newPassEdit, repeatPassEdit;
    /**
     * Holds the value of the link's token query parameter; set in onCreate and sent together with
     * the new password in BtnChange.
     */
    private String resetToken;
    private LinearLayout passwordLayout;
    private ProgressBar progressWheel;
    private ImageView logoView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.change_pass_layout);
        newPassLayout = findViewById(R.id.txt_new_pass);
        newPassEdit = findViewById(R.id.edt_new_pass);
        repeatPassLayout = findViewById(R.id.txt_repeat_pass);
        repeatPassEdit = findViewById(R.id.edt_repeat_pass);
        passwordLayout = findViewById(R.id.linear_password);
        progressWheel = findViewById(R.id.progress_wheel);
        logoView = findViewById(R.id.logo);

        // The form starts visible and the wheel hidden; BtnChange swaps them while a request runs,
        // and showError swaps them back.
        passwordLayout.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.GONE);

        WhiteLabelService.getWhiteLabel(this);
        Integer whiteLabelBg = getResources().getColor(R.color.company_bg_register);
        ViewHelper.loadImageWithBackground(null, AppConfig.with(this),
                logoView, whiteLabelBg, R.drawable.bg_register);
        ViewHelper.applyTextColorForBrand(newPassEdit, WhiteLabelService.getWhiteLabel(this));
        ViewHelper.applyTextColorForBrand(repeatPassEdit, WhiteLabelService.getWhiteLabel(this));
        ViewHelper.setFocusedLabelColor(newPassLayout, ViewHelper.getBrandColorForText(this));
        ViewHelper.setFocusedLabelColor(repeatPassLayout, ViewHelper.getBrandColorForText(this));
        Button btnChange = findViewById(R.id.btn_change_password);
        ViewHelper.applyButtonStyle(btnChange, 100.0F, WhiteLabelService.getWhiteLabel(this));

        // The token only arrives through the intent's data URI, so a missing intent or URI is
        // treated as an unusable entry and closes the screen.
        Uri data = null;
        if (getIntent() != null) {
            data = getIntent().getData();
        }
        if (data != null) {
            try {
                resetToken = data.getQueryParameter("token");
                // A token that Utils.validateStringEmpty reports as empty also leaves the screen,
                // since the request would have no token to send.
                if (Utils.validateStringEmpty(resetToken)) {
                    onBackPressed();
                }
            } catch (Exception e) {
                SentryLogger.captureWarning("Error get deeplink", e);
                onBackPressed();
            }
        } else {
            onBackPressed();
        }

    }

    /**
     * The dialog's only button opens AuthActivity through createIntent and finishes this screen.
     */
    private void showSuccessDialog() {
        android.app.AlertDialog.Builder builder =
                new android.app.AlertDialog.Builder(this, DialogFactory.getDialogTheme());
        builder.setTitle(R.string.title_password);
        builder.setMessage(R.string.new_password_password_changed);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(createIntent(AuthActivity.class));
                finish();
            }
        });

        builder.show();
    }

    /**
     * Shared by the success dialog and onBackPressed. The target activity gets the CAMERA_SHORTCUT
     * action and the single-top, clear-top and clear-task flags.
     */
    private Intent createIntent(Class activityClass) {
        Intent intent = new Intent(this, activityClass);
        intent.setAction("CAMERA_SHORTCUT");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    private void showError(Object error) {
        // Does nothing when isActive reports false, because the request may finish after the
        // screen has closed.
        if (!isActive()) {
            return;
        }
        passwordLayout.setVisibility(View.VISIBLE);
        progressWheel.setVisibility(View.GONE);

        // The generic message is kept unless the error's message string equals the string form of
        // ResultCode.DISABLED_USER.
        String error_message = getResources().getString(R.string.new_password_error_changing_password_message);

        if (Utils.getMessageString(error).equals(ResultCode.DISABLED_USER.toString())) {
            error_message = getString(R.string.new_password_user_disabled_message);
            SentryLogger.addBreadcrumb(TAG + " ERROR: user disabled");
        }
        showMessage(error_message);
    }

    /**
     * Click handler for the change button. The checks run in order and the first failure returns,
     * so only one problem is reported at a time: new password empty, then spaces, then the
     * password rule, then repeat empty, then spaces, and finally equality.
     */
    public void BtnChange(View view) {

        // Clears messages left from an earlier attempt so a corrected field does not keep its old
        // error.
        newPassLayout.setError(null);
        repeatPassLayout.setError(null);

        if (ViewHelper.isTextEmpty(newPassEdit)) {
            newPassLayout.setErrorEnabled(true);
            newPassLayout.setError(getResources().getString(R.string.empty_edittext));
            return;
        }

        if (ViewHelper.containsSpace(newPassEdit)) {
            newPassLayout.setErrorEnabled(true);
            newPassLayout.setError(getResources().getString(R.string.spaces_password));
            return;
        }

        // A true result from checkPasswordValid rejects the entry with a retry toast instead of a
        // field error.
        if (ViewHelper.checkPasswordValid(this, newPassEdit)) {
            newPassLayout.requestFocus();
            Toast.makeText(this, R.string.error_do_retry, Toast.LENGTH_SHORT).show();
            return;
        }

        if (ViewHelper.isTextEmpty(repeatPassEdit)) {
            repeatPassLayout.setErrorEnabled(true);
            repeatPassLayout.setError(getResources().getString(R.string.empty_edittext));
            return;
        }

        if (ViewHelper.containsSpace(repeatPassEdit)) {
            repeatPassLayout.setErrorEnabled(true);
            repeatPassLayout.setError(getResources().getString(R.string.spaces_password));
            return;
        }

        // Both fields get the mismatch message, since either one may hold the wrong text.
        if (!newPassEdit.getText().toString().equals(repeatPassEdit.getText().toString())) {
            newPassLayout.setError(getResources().getString(R.string.new_password_password_not_equals));
            repeatPassLayout.setError(getResources().getString(R.string.new_password_password_not_equals));
            return;
        }

        // When tryAcquireClick returns true, nothing is sent; each callback below resets the guard
        // on the UI thread.
        if (tryAcquireClick()) {
            return;
        }

        // The form stays hidden until showError restores it; on success, the dialog leads away
        // from this screen.
        passwordLayout.setVisibility(View.GONE);
        progressWheel.setVisibility(View.VISIBLE);
        new ChangePasswordTask().changePassword(this, new ChangePasswordCallback() {
            @Override
            public void onSuccess() {
                // The callback may arrive off the main thread, so UI work is posted with
                // runOnUiThread. If the activity is no longer active, nothing is posted and the
                // guard is not reset.
                if (isActive()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resetClickGuard();
                            showSuccessDialog();
                        }
                    });
                }
            }

            @Override
            public void onError(final Object error) {
                if (isActive()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resetClickGuard();
                            showError(error);
                        }
                    });
                }

            }
        }, resetToken, newPassEdit.getText().toString());
    }

    /**
     * Serves both as the back key handler and as the exit for unusable links. After the default
     * handling, it opens BaseActivity when UserService returns a user and AuthActivity otherwise.
     * An exception while reading the user counts as not logged in.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        boolean isLogged = true;

        try {
            if (UserService.getUser(this) == null) {
                isLogged = false;
            }
        } catch (Exception e) {
            isLogged = false;
        }

        if (isLogged) {
            startActivity(createIntent(BaseActivity.class));
        } else {
            startActivity(createIntent(AuthActivity.class));
        }
        finish();
    }
}
