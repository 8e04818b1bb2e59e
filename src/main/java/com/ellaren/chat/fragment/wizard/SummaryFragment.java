/*
 * Reads the name typed for the new camera. When it is not blank, the trimmed name becomes the
 * wizard camera's title and the wizard may go on. The page never reports busy and has nothing to
 * stop on clear.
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
import com.solucoes.clean.R;

/**
 * Last wizard page: the name of the new camera. Passing it adds the camera.
 */
public class SummaryFragment extends Fragment implements PageStep {

    private EditText titleEdit;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard_summary, container, false);
        titleEdit = view.findViewById(R.id.edit_camera_title);
        return view;
    }

    @Override
    public boolean validate(boolean preSubmit) {
        // Before onCreateView there is no field to read, so the page cannot pass.
        if (titleEdit == null) return false;
        String title = titleEdit.getText().toString().trim();
        // A name made only of spaces trims to empty and is refused with an error on the field.
        if (TextUtils.isEmpty(title)) {
            titleEdit.setError(getString(R.string.empty_edittext));
            return false;
        }
        ((ValidateResultCallback.ValidateControlView) getActivity()).getCamera().setTitle(title);
        return true;
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public int getButtonText(boolean validatePage) {
        return R.string.wizard_add_camera;
    }

    @Override
    public void clear() {
    }
}
