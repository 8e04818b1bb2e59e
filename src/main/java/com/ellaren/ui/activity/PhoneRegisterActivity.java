/*
 * Signs a user in by phone in two steps. requestCode validates the masked number, keeps it in
 * phone and asks PhoneService for a code, then reveals the code field and confirm button;
 * confirmCode sends that kept number with the typed code. A confirmed reply is parsed into a User2
 * and stored, user data is loaded, and openNext chooses the form or home. Every failure goes
 * through showError, which maps the reply to a message, and setWaiting toggles the progress wheel
 * and both buttons while a request runs.
 */
package com.ellaren.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatEditText;

import com.ellaren.EllarenApplication;
import com.ellaren.api.ResultCode;
import com.ellaren.api.UserParser;
import com.ellaren.core.view.Utils;
import com.ellaren.data.UserService;
import com.ellaren.domain.service.PhoneService;
import com.ellaren.model.User2;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.SentryLogger;
import com.ellaren.util.ViewHelper;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.textfield.TextInputLayout;
import com.solucoes.clean.R;

import ui.mask.MaskWatcher;

/**
 * Login by phone number, used instead of AuthActivity when EllarenApplication.isPhoneRegistration
 * is set. The number gets a code by SMS; confirming the code signs the user in. A user whose
 * registration misses required fields completes it in PhoneRegisterUserActivity.
 */
public class PhoneRegisterActivity extends WhitelabelActivity {

    private TextInputLayout phoneLayout, codeLayout;
    private AppCompatEditText phoneEdit, codeEdit;
    private Button sendButton, confirmButton;
    private ProgressBar progressWheel;
    /**
     * Extras this screen was opened with, handed on to home after sign-in.
     */
    private Bundle loginBundle;
    /**
     * The number the code was requested for; confirmCode sends this value, so editing the field
     * after the request does not change what is confirmed.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_register);

        loginBundle = getIntent().getBundleExtra("IsBundle");

        phoneLayout = findViewById(R.id.input_phone);
        phoneEdit = findViewById(R.id.edittext_phone);
        codeLayout = findViewById(R.id.input_code);
        codeEdit = findViewById(R.id.edittext_code);
        sendButton = findViewById(R.id.btn_send_phone);
        confirmButton = findViewById(R.id.btn_confirm_code);
        progressWheel = findViewById(R.id.progress_wheel);

        // The mask formats the field while typing, and the masked text is what gets validated and
        // sent.
        phoneEdit.addTextChangedListener(new MaskWatcher("(##) # ####-####", phoneEdit));
        // The code step stays hidden until a code request succeeds.
        codeLayout.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        progressWheel.setVisibility(View.GONE);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCode();
            }
        });
    }

    private void requestCode() {
        String number = phoneEdit.getText().toString();
        if (!Utils.isValidPhone(number)) {
            phoneLayout.setErrorEnabled(true);
            phoneLayout.setError(getString(R.string.invalid_phone));
            return;
        }
        phoneLayout.setErrorEnabled(false);
        phone = number;
        // Disables both buttons until the reply arrives, so the code cannot be requested twice at
        // once.
        setWaiting(true);

        try {
            // No location is sent, so the lat and lng keys are left out.
            PhoneService.signupPhone(this, phone, null, null, new ApiCaller.ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    // The reply may arrive off the main thread, so the views are changed on it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setWaiting(false);
                            codeLayout.setVisibility(View.VISIBLE);
                            confirmButton.setVisibility(View.VISIBLE);
                            codeEdit.requestFocus();
                        }
                    });
                }

                @Override
                public void onError(Object result) {
                    showError(result);
                }
            });
        } catch (Exception e) {
            SentryLogger.logError(e);
            // Exceptions thrown while the request is being made get the generic error message.
            showError(null);
        }
    }

    private void confirmCode() {
        // Only emptiness is checked here; whether the code is right is decided by the server.
        if (ViewHelper.isTextEmpty(codeEdit)) {
            codeLayout.setErrorEnabled(true);
            codeLayout.setError(getString(R.string.empty_edittext));
            return;
        }
        codeLayout.setErrorEnabled(false);
        setWaiting(true);

        try {
            PhoneService.confirmPhone(this, phone, codeEdit.getText().toString(), new ApiCaller.ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    User2 user = UserParser.parseUser((JsonNode) result, null);
                    // A reply without a user, or a user that could not be stored, is treated as a
                    // failed sign-in.
                    if (user == null || !UserService.addUser(PhoneRegisterActivity.this, user)) {
                        showError(null);
                        return;
                    }
                    // The user is signed in whether loading their data succeeds or fails.
                    EllarenApplication.loadUserData(PhoneRegisterActivity.this, true, new ApiCaller.ApiCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            openNext();
                        }

                        @Override
                        public void onError(Object result) {
                            openNext();
                        }
                    });
                }

                @Override
                public void onError(Object result) {
                    showError(result);
                }
            });
        } catch (Exception e) {
            SentryLogger.logError(e);
            showError(null);
        }
    }

    /**
     * Home, or the registration form first when the whitelabel requires fields the user lacks.
     */
    private void openNext() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped when the activity closed while the requests ran.
                if (!isActive()) return;
                if (UserService.hasMissingRequiredFields(PhoneRegisterActivity.this)) {
                    Intent intent = new Intent(PhoneRegisterActivity.this, PhoneRegisterUserActivity.class);
                    intent.putExtra("phone_number", phone);
                    startActivity(intent);
                } else {
                    openBaseActivityWithExtras(loginBundle);
                }
                // Finishing keeps back navigation from returning to this sign-in screen.
                finish();
            }
        });
    }

    private void showError(final Object result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isActive()) return;
                setWaiting(false);
                // Generic error unless a check below matches; the checks run in order and the
                // first match wins.
                int message = R.string.error_title;
                if (Utils.isPhoneAlreadyRegister(result)) {
                    message = R.string.phone_used;
                } else if (Utils.isUnauthorized(result)) {
                    // On this screen an unauthorized reply is shown as a wrong code.
                    message = R.string.invalid_code;
                } else if (Utils.isInternetError(result)
                        || Utils.getMessageString(result).equals(ResultCode.SERVER_ERROR_CONNECTION.toString())) {
                    message = R.string.connection_error_simple;
                }
                showMessage(getString(message));
            }
        });
    }

    private void setWaiting(boolean waiting) {
        progressWheel.setVisibility(waiting ? View.VISIBLE : View.GONE);
        sendButton.setEnabled(!waiting);
        // The confirm button is disabled too, even while it is still hidden.
        confirmButton.setEnabled(!waiting);
    }
}
