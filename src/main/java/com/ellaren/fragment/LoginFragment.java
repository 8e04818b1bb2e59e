/*
 * Collects email and password, validates them locally and passes valid values to the hosting
 * AuthActivity's requestLogin. Views are bound in onCreateView and their listeners wired in
 * onViewCreated. Host calls cast getActivity() to AuthActivity, so the fragment only works inside
 * that activity. Tapping a field shows the keyboard and closes the recovery panel, and becoming
 * visible in the pager hides it.
 */
package com.ellaren.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.ellaren.core.view.Utils;
import com.ellaren.data.WhiteLabelService;
import com.ellaren.util.SentryLogger;
import com.ellaren.util.ViewHelper;
import com.ellaren.ui.activity.AuthActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.solucoes.clean.R;

public class LoginFragment extends Fragment {
    private AppCompatEditText emailInput;
    private AppCompatEditText passwordInput;
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    private TextView loginButton;
    private TextView recoveryLink;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        emailLayout = view.findViewById(R.id.textinput_email);
        passwordLayout = view.findViewById(R.id.textinput_password);

        emailInput = view.findViewById(R.id.edittext_email);
        passwordInput = view.findViewById(R.id.edittext_password);

        recoveryLink = view.findViewById(R.id.recovery_password);
        loginButton = view.findViewById(R.id.login);

        try {
            // The autofill exclusion applies only on API level 26 exactly. A failure is logged as
            // a warning, so the view is still returned.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                passwordInput.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            }
        } catch (Exception e) {
            SentryLogger.captureWarning("Error on autofill", e);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // When the white-label config has a color, the button text takes a luminance-adjusted
            // form of its primary color. Any exception leaves the default color in place.
            if (Utils.hasWhiteLabelColor(WhiteLabelService.getWhiteLabel(getContext()))) {
                loginButton.setTextColor(
                        Utils.setColorForLuminance(
                                WhiteLabelService.getWhiteLabel(getContext()).getMobileColorPrimary(), true));
            }
        } catch (Exception e) {
            SentryLogger.logError(e);
        }
        
        recoveryLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPasswordRecovery();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        emailInput.setOnClickListener(fieldClickListener);
        passwordInput.setOnClickListener(fieldClickListener);
    }

    /**
     * Shared by both inputs. For EditText views it asks the host to show the keyboard, and it
     * always asks the host to close the recovery panel.
     */
    View.OnClickListener fieldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() == null) {
                return;
            }

            if (v instanceof EditText) {
                ((AuthActivity)getActivity()).showKeyboard(v);
            }

            ((AuthActivity)getActivity()).closeRecovery();
        }
    };

    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    void openPasswordRecovery() {
        ((AuthActivity)getActivity()).openRecovery();
    }

    /**
     * Each time this page becomes visible, the recovery panel is hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            AuthActivity activity = (AuthActivity) getActivity();
            if (activity != null) {
                activity.hideRecovery();
            }
        }
    }

    /**
     * Every check runs, so email and password errors can show together. The email format check is
     * skipped when the email is already empty, so at most one email message appears. Example: an
     * empty email with a filled password that contains a space gives the empty-field error on
     * email and the spaces error on password, and nothing is sent.
     */
    private void attemptLogin() {
        boolean hasError = false;

        if (ViewHelper.isTextEmpty(emailInput)) {
            emailLayout.setErrorEnabled(true);
            emailLayout.setError(getResources().getString(R.string.empty_edittext));
            hasError = true;
        }

        if (!Utils.isEmailValid(emailInput.getText().toString()) && !hasError) {
            emailLayout.setErrorEnabled(true);
            emailLayout.setError(getResources().getString(R.string.invalid_email_text));
            hasError = true;
        }

        if (ViewHelper.isTextEmpty(passwordInput)) {
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getResources().getString(R.string.empty_edittext));
            hasError = true;
        }

        if (ViewHelper.containsSpace(passwordInput)) {
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getResources().getString(R.string.spaces_password));
            hasError = true;
        }

        if (hasError) {
            return;
        }

        // Errors are cleared only on a passing attempt, so a failed attempt leaves earlier
        // messages visible.
        emailLayout.setErrorEnabled(false);
        passwordLayout.setErrorEnabled(false);

        ((AuthActivity)getActivity()).requestLogin(emailInput.getText().toString(), passwordInput.getText().toString());
    }
}
