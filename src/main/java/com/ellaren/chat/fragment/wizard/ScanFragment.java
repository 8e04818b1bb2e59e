/*
 * Reads the typed code, sets the wizard camera's factory from the brand and passes the code to a
 * QrCodeControl, whose state drives the page. WAITING keeps the user here, and RELEASED passes
 * validate and switches the button to next. The inner ScanControl only exposes the base class's
 * validation start, state and cancel to this fragment. A button press while no check is waiting
 * starts a new check, and validate returns whatever startValidation returns.
 */
package com.ellaren.chat.fragment.wizard;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ellaren.chat.listener.PageStep;
import com.ellaren.chat.listener.ValidateResultCallback;
import com.ellaren.chat.listener.ValidationListener;
import com.ellaren.chat.listener.ValidationStep;
import com.ellaren.model.Camera2;
import com.ellaren.setup.qrcode.QrCodeControl;
import com.ellaren.util.SentryLogger;
import com.solucoes.clean.R;

/**
 * Wizard page that reads the camera's code (the UID, or the text of its QR code) and has it
 * checked and registered. The page is passed once the registration is released.
 */
public class ScanFragment extends Fragment implements PageStep {

    private EditText codeEdit;
    private View registeringView;
    private final ScanControl control = new ScanControl();

    /**
     * The QR code check, run for this page.
     */
    static class ScanControl extends QrCodeControl {

        boolean check(String code, View view, ValidationListener listener) {
            return startValidation(code, view, listener);
        }

        /**
         * Compares the control's current state, held by QrCodeControl, with the given step.
         */
        boolean isIn(ValidationStep step) {
            return state == step;
        }

        void cancel() {
            cancelValidation();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard_scan, container, false);
        codeEdit = view.findViewById(R.id.edit_camera_code);
        registeringView = view.findViewById(R.id.layout_registering);
        return view;
    }

    @Override
    public boolean validate(boolean preSubmit) {
        // Once released, every later call passes, whether or not the button was pressed.
        if (control.isIn(ValidationStep.RELEASED)) return true;
        if (!preSubmit || control.isIn(ValidationStep.WAITING) || codeEdit == null) return false;

        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            codeEdit.setError(getString(R.string.empty_edittext));
            return false;
        }
        ValidateResultCallback.ValidateControlView wizard = (ValidateResultCallback.ValidateControlView) getActivity();
        Camera2 camera = wizard.getCamera();
        camera.setFactory(wizard.getModel().toString());
        control.attach(getActivity(), wizard);
        // The listener only leaves a breadcrumb. The page's progress is read from the control's
        // state on the next validate or getButtonText call.
        return control.check(code, registeringView, new ValidationListener() {
            @Override
            public void onValidated(boolean valid) {
                SentryLogger.logBreadcrumbOnly("ScanFragment code valid: " + valid);
            }
        });
    }

    @Override
    public boolean canGoBack() {
        return control.isIn(ValidationStep.WAITING);
    }

    @Override
    public int getButtonText(boolean validatePage) {
        return control.isIn(ValidationStep.RELEASED) ? R.string.wizard_next : R.string.wizard_check_code;
    }

    @Override
    public void clear() {
        // Cancels the validation on every clear, whatever state it is in.
        control.cancel();
    }
}
