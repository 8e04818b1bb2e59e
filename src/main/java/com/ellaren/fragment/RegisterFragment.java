/*
 * Collects name, email and password for account registration and hands them to the hosting
 * activity, which it assumes is an AuthActivity since it casts getActivity() to that type.
 * onCreateView looks up the views, onViewCreated wires the button, focus and editor listeners, and
 * validateAndSubmit checks the fields in order before submit passes them on. Both the button label
 * and the flag passed on submission depend on whether the activity reports a logged-in user.
 */
package com.ellaren.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.ellaren.core.view.Utils;
import com.ellaren.util.PasswordFieldHelper;
import com.ellaren.util.SentryLogger;
import com.ellaren.util.ViewHelper;
import com.ellaren.ui.activity.AuthActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.solucoes.clean.R;

import java.util.HashMap;

public class RegisterFragment extends Fragment {

    private TextInputLayout nameLayout, emailLayout, passwordLayout;
    private AppCompatEditText nameEdit, emailEdit, passwordEdit;
    private TextView termsView;
    private TextView registerButton;

    /**
     * hasFocus is not checked, so this runs both when a field gains focus and when it loses it. A
     * text field asks the activity to show the keyboard, and every focus change calls
     * closeRecovery. It returns early while the fragment is detached.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if ( getActivity() == null )
            {
                return;
            }
            if (v instanceof EditText){
                ((AuthActivity)getActivity()).showKeyboard(v);
            }
            ((AuthActivity)getActivity()).closeRecovery();
        }
    };

    /**
     * With show true, the string resource becomes the layout's error and focus moves to the
     * layout. With show false the text id is never read, so callers pass 0 and the error is
     * cleared.
     */
    private void showError(TextInputLayout layout, int text, boolean show){
        if (show){
            layout.setErrorEnabled(true);
            layout.setError(getResources().getString(text));
            layout.requestFocus();
        } else {
            layout.setErrorEnabled(false);
            layout.setError(null);
        }
    }

    /**
     * Packs the raw field values under the keys name, email and password for the activity's
     * showLoginForm. The flag is true only when no user is logged in; see validateAndSubmit.
     */
    private void submit(boolean needsRegisteredUser){
        HashMap<String, Object> data = new HashMap<>();
        data.put("name", nameEdit.getText().toString());
        data.put("email", emailEdit.getText().toString());
        data.put("password", passwordEdit.getText().toString());

        ((AuthActivity)getActivity()).showLoginForm(data, needsRegisteredUser);
    }

    private boolean checkNotEmpty(EditText editText, TextInputLayout textInputLayout){
        return validateField(editText, textInputLayout, R.string.empty_edittext);
    }

    /**
     * Checks only emptiness. On failure it shows the error and focuses the text field; on success
     * it clears any earlier error on the layout.
     */
    private boolean validateField(EditText edit, TextInputLayout inputLayout, int message) {
        if (ViewHelper.isTextEmpty(edit)){
            showError(inputLayout, message, true);
            edit.requestFocus();
            return false;
        }
        showError(inputLayout, 0, false);
        return true;
    }

    /**
     * Checks name, then email, then password, and returns at the first failure, so each attempt
     * reports at most one field. A logged-in user is switched to tab 1 before submit(false);
     * otherwise submit(true) runs.
     */
    void validateAndSubmit(){

        if (!checkNotEmpty(nameEdit, nameLayout)) return;
        showError(nameLayout, 0, false);

        if (!checkNotEmpty(emailEdit, emailLayout)) return;
        if (!Utils.isEmailValid(emailEdit.getText().toString())){
            showError(emailLayout, R.string.invalid_email_text, true);
            return;
        }
        showError(emailLayout, 0, false);

        if (!checkNotEmpty(passwordEdit, passwordLayout)) return;
        // A true result from checkPasswordValid stops submission. No error text is set here; only
        // focus moves to the password layout.
        if (ViewHelper.checkPasswordValid(getContext(), passwordEdit)){
            passwordLayout.requestFocus();
            return;
        }
        showError(passwordLayout,0, false);

        if (((AuthActivity)getActivity()).isUserLoggedIn()) {
            ((AuthActivity)getActivity()).selectTab(1);
            submit(false);
        } else {
            submit(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutId(), container, false);

        registerButton = view.findViewById(R.id.register);

        nameLayout = view.findViewById(R.id.input_name);
        emailLayout = view.findViewById(R.id.input_email);
        passwordLayout = view.findViewById(R.id.input_password);

        nameEdit = view.findViewById(R.id.edittext_name);
        emailEdit = view.findViewById(R.id.edittext_email);
        passwordEdit = view.findViewById(R.id.edittext_password);

        termsView = view.findViewById(R.id.terms);

        try {
            // The autofill exclusion applies only on API 26 exactly. Any exception from it is
            // reported as a warning instead of breaking view creation.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                passwordEdit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            }
        } catch (Exception e) {
            SentryLogger.captureWarning("Error on autofill", e);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSubmit();
            }
        });

        nameEdit.setOnFocusChangeListener(focusListener);
        emailEdit.setOnFocusChangeListener(focusListener);
        passwordEdit.setOnFocusChangeListener(focusListener);

        PasswordFieldHelper.applyPasswordMask(passwordEdit);

        termsView.setVisibility(View.GONE);

        // If the activity is not active, this returns before the button label and the password
        // editor listener are set, so the label stays as inflated.
        if (!Utils.activityIsActive(getActivity())) return;
        if ( ((AuthActivity)getActivity()).isUserLoggedIn()){
            ((TextView)view.findViewById(R.id.register)).setText(getResources().getString(R.string.next));
        } else {
            ((TextView)view.findViewById(R.id.register)).setText(getResources().getString(R.string.register));
        }

        // On the IME done action, hides the recovery view and scrolls the activity's register
        // scroll view to the bottom. The scroll is posted so it runs after pending layout.
        // Returning false leaves the action unconsumed, so default handling still happens.
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    ((AuthActivity)getActivity()).hideRecovery();
                    final ScrollView scroll = getActivity().findViewById(R.id.scroll_register);
                    scroll.post(new Runnable() {
                        @Override
                        public void run() {
                            scroll.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
                return false;
            }
        });
    }

    /**
     * The null check covers the hint arriving while the fragment is not attached to an activity.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            AuthActivity activity = (AuthActivity)getActivity();
            if ( activity != null )
            {
                activity.hideRecovery();
            }
        }
    }

    /**
     * Protected so a subclass can inflate another layout, which must carry the same view ids that
     * onCreateView looks up.
     */
    protected int getLayoutId() {
        return R.layout.fragment_register;
    }
}
