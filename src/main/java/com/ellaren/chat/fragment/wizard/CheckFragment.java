/*
 * Shows the brand's reset instructions as a wizard page that never holds the user. validate always
 * passes and canGoBack is always false, so the wizard button moves straight on. The text and image
 * come from WizardPages, chosen by the brand that the hosting activity reports.
 */
package com.ellaren.chat.fragment.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ellaren.chat.listener.PageStep;
import com.ellaren.chat.listener.ValidateResultCallback;
import com.solucoes.clean.R;

/**
 * Wizard page that asks the user to put the camera in pairing mode (reset it) before its Wi-Fi
 * is set.
 */
public class CheckFragment extends Fragment implements PageStep {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard_check, container, false);
        // The hosting activity must implement ValidateControlView, or this cast throws
        // ClassCastException.
        ValidateResultCallback.ValidateControlView wizard = (ValidateResultCallback.ValidateControlView) getActivity();
        ((TextView) view.findViewById(R.id.txt_wizard_text)).setText(WizardPages.resetText(wizard));
        ((ImageView) view.findViewById(R.id.img_wizard)).setImageResource(WizardPages.resetImage(wizard));
        return view;
    }

    @Override
    public boolean validate(boolean preSubmit) {
        // There is nothing to check here, so the page passes whether or not the button was
        // pressed.
        return true;
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public int getButtonText(boolean validatePage) {
        return R.string.wizard_next;
    }

    @Override
    public void clear() {
    }
}
