/*
 * Inflates the intro layout and shows the brand's reset image from WizardPages. It does not
 * implement PageStep, so it has no checks of its own.
 */
package com.ellaren.chat.fragment.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ellaren.chat.listener.ValidateResultCallback;
import com.solucoes.clean.R;

/**
 * First wizard page: what the setup needs. The wizard's own button starts it.
 */
public class IntroFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard_intro, container, false);
        // Requires the hosting activity to implement ValidateControlView.
        ValidateResultCallback.ValidateControlView wizard = (ValidateResultCallback.ValidateControlView) getActivity();
        ((ImageView) view.findViewById(R.id.img_wizard)).setImageResource(WizardPages.resetImage(wizard));
        return view;
    }
}
