/*
 * Holds a free-text description field under a branded title and sends every edit of it to an
 * outside listener. The host sets the listener and a pixel width. onCreateView finds the views;
 * onActivityCreated then applies the width to the outer layout and moves focus to the field.
 * showError puts an error message from resources on the field.
 */
package com.ellaren.deletion;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellaren.data.WhiteLabelService;
import com.ellaren.view.callback.OptionListeners;
import com.ellaren.util.ViewHelper;
import com.google.android.material.textfield.TextInputLayout;
import com.solucoes.clean.R;

public class DescriptionFragment extends Fragment {

    private OptionListeners.OptionListener listener;

    private TextView descriptionView;
    private LinearLayout parentLayout;

    /**
     * Width in pixels for parentLayout. The field starts at 0, and onActivityCreated applies
     * whatever value it holds, so setWidth must be called before that point.
     */
    private int width;

    public void setListener(OptionListeners.OptionListener listener) {
        this.listener = listener;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Needs onCreateView to have run, since descriptionView is null until then.
     */
    public void showError() {
        descriptionView.setError(getResources().getString(R.string.empty_edit_text));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewGroup.LayoutParams layoutParams = parentLayout.getLayoutParams();
        // Only the width is replaced, so the height from the inflated layout is kept.
        layoutParams.width = width;
        parentLayout.setLayoutParams(layoutParams);
        descriptionView.requestFocus();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.other_description_layout, container, false);
        TextInputLayout descriptionLayout = view.findViewById(R.id.txt_input_description);
        descriptionView = view.findViewById(R.id.txt_description);
        parentLayout = view.findViewById(R.id.linear_father);

        ViewHelper.applyTextColorForBrand(view.findViewById(R.id.txt_title), WhiteLabelService.getWhiteLabel(getActivity()));

        descriptionView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (listener == null) return;
                // Sends the whole current text on each change, not just the changed range, so the
                // last value the listener gets matches the field.
                listener.onDescriptionChanged(descriptionView.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        return view;
    }

}
