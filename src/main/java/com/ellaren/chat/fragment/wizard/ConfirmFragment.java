/*
 * Collects the Wi-Fi name and password, stores them on the wizard's camera and hands the camera to
 * a WifiConfigControl, which reports back through the WifiConfigCallback methods. Two flags track
 * the work: configuring is set while a setup runs, and configured turns true only on success. The
 * first button press starts the setup and returns false. A later successful onFinished calls the
 * wizard's onStepFinished, and from then on validate returns true.
 */
package com.ellaren.chat.fragment.wizard;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ellaren.chat.listener.PageStep;
import com.ellaren.chat.listener.ValidateResultCallback;
import com.ellaren.chat.listener.WifiConfigCallback;
import com.ellaren.model.Camera2;
import com.ellaren.setup.qrcode.WifiConfigControl;
import com.ellaren.ui.activity.ConfigureSmartCamActivity;
import com.solucoes.clean.R;

/**
 * Wizard page that sends the Wi-Fi name and password to the camera and waits until it joins. In
 * configure-only mode it is the wizard's single page.
 */
public class ConfirmFragment extends Fragment implements PageStep, WifiConfigCallback {

    private EditText ssidEdit;
    private EditText passwordEdit;
    private View progressView;
    /**
     * True from the moment a setup is sent until onFinished handles it or clear runs. It blocks a
     * second start and keeps the user on the page.
     */
    private boolean configuring = false;
    private boolean configured = false;
    private final WifiControl control = new WifiControl();

    /**
     * The Wi-Fi setup, run for this page.
     */
    static class WifiControl extends WifiConfigControl {

        void stop() {
            stopTimers();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wizard_confirm, container, false);
        ssidEdit = view.findViewById(R.id.edit_wifi_ssid);
        passwordEdit = view.findViewById(R.id.edit_wifi_password);
        progressView = view.findViewById(R.id.layout_wifi_progress);
        return view;
    }

    /**
     * Shows or hides the page's progress.
     */
    public void setProgress(boolean visible) {
        // progressView is null until onCreateView has run, so earlier calls do nothing.
        if (progressView != null) {
            progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean validate(boolean preSubmit) {
        if (configured) return true;
        // Only a button press starts work. A setup already running, or a view not yet created,
        // keeps the page in place.
        if (!preSubmit || configuring || ssidEdit == null) return false;

        String ssid = ssidEdit.getText().toString().trim();
        if (TextUtils.isEmpty(ssid)) {
            ssidEdit.setError(getString(R.string.empty_edittext));
            return false;
        }
        ValidateResultCallback.ValidateControlView wizard = (ValidateResultCallback.ValidateControlView) getActivity();
        Camera2 camera = wizard.getCamera();
        camera.setWifiSsid(ssid);
        // Unlike the name, the password is not trimmed and may be empty.
        camera.setWifiPassword(passwordEdit.getText().toString());

        configuring = true;
        setProgress(true);
        wizard.showWaiting();
        control.attach(getActivity(), wizard);
        control.configureWifi(getActivity(), camera, this);
        // Returns false even though the setup started, because the page is passed later, when
        // onFinished reports success.
        return false;
    }

    @Override
    public boolean canGoBack() {
        return configuring;
    }

    @Override
    public int getButtonText(boolean validatePage) {
        return ConfigureSmartCamActivity.onlyConfigure ? R.string.easycam_finish : R.string.wizard_configure_wifi;
    }

    @Override
    public void clear() {
        // Clearing configuring makes a late onFinished do nothing, and only a running setup has
        // timers to stop.
        if (configuring) {
            configuring = false;
            control.stop();
        }
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onFailed() {
        // A failure takes the same path as an unsuccessful finish, so the flag reset and the toast
        // happen in one place.
        onFinished(false);
    }

    @Override
    public void onFinished(final boolean success) {
        final Activity activity = getActivity();
        // The fragment may already be detached, and with no activity there is no UI thread to post
        // to.
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Drops results that arrive after clear or after the fragment left its activity,
                // so a stopped setup never moves the wizard on.
                if (!configuring || !isAdded()) return;
                configuring = false;
                setProgress(false);
                ValidateResultCallback.ValidateControlView wizard = (ValidateResultCallback.ValidateControlView) activity;
                wizard.hideWaiting();
                if (success) {
                    configured = true;
                    wizard.onStepFinished();
                } else {
                    Toast.makeText(activity, R.string.wizard_wifi_failed, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
