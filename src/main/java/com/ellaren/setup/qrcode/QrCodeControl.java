/*
 * Validates a scanned camera UID and then runs the brand's registration session. startValidation
 * checks the UID format for the current brand (Zowee or Intelbras IC3), then asks
 * CameraValidationService to validate; on success it shows the view, starts ZoweeRegistration or
 * Ic3Registration with sessionListener and fetches the camera username. Session events move the
 * ValidationStep (WAITING, RELEASED, DENIED) through applyState and updateState on the UI thread
 * and notify controlView and the ValidationListener.
 */
package com.ellaren.setup.qrcode;

import android.view.View;
import android.widget.Toast;

import com.ellaren.chat.listener.UsernameCallback;
import com.ellaren.chat.listener.ValidateResultCallback;
import com.ellaren.chat.listener.ValidationListener;
import com.ellaren.chat.listener.ValidationStep;
import com.ellaren.chat.request.CameraValidationService;
import com.ellaren.chat.setup.control.SetupControl;
import com.ellaren.core.view.Utils;
import com.ellaren.domain.service.CameraService;
import com.ellaren.model.Camera2;
import com.ellaren.api.DeviceBrand;
import com.ellaren.ui.activity.ConfigureSmartCamActivity;
import com.ellaren.util.SentryLogger;
import com.solucoes.clean.R;

import sdk.ic3.FactoryChecker;
import sdk.ic3.Ic3Device;
import sdk.ic3.Ic3Registration;
import sdk.zowee.ZoweeRegistration;
import sdk.zowee.listener.RegistrationListener;

import java.util.Timer;
import java.util.TimerTask;

public class QrCodeControl extends SetupControl {
    private static String TAG = "QrCodeControl";
    /**
     * Current step of this control. startValidation reads it: RELEASED returns true at once and
     * WAITING returns false, both without a new request; any other step starts validation.
     */
    protected ValidationStep state = ValidationStep.DENIED;

    protected Ic3Device device;
    protected ValidationListener callback;

    /**
     * Set by cancelValidation and cleared by startValidation; every listener and validation
     * callback returns early while it is true.
     */
    private boolean cancelled;
    private View view;
    private ZoweeRegistration zoweeSession;
    private Ic3Registration ic3Session;
    private Camera2 camera;

    private String uid = "";
    protected boolean ignoringUid = false;
    protected String lastUid = "";
    protected boolean sameUid = false;

    /**
     * Sets sameUid when the UID equals lastUid and resets ignoringUid, both before the activity
     * check; the timer that clears sameUid is created on the UI thread and is skipped when the
     * activity is no longer active.
     */
    private void ignoreRepeatedUid(final String uid) {
        SentryLogger.logBreadcrumbOnly(TAG + " Validate block verify");
        sameUid = lastUid != null && lastUid.equals(uid);
        ignoringUid = false;
        if (!Utils.activityIsActive(getActivity())) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Timer timer;
                try {
                    timer = new Timer();
                    // Releases the same-UID block after 20 seconds
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            SentryLogger.logBreadcrumbOnly(TAG + " Validate ignoreSameUid free");
                            sameUid = false;
                            this.cancel();
                        }
                    }, 20000);
                } catch (Exception e) {
                    SentryLogger.logErrorWithMessage(e, TAG + " Validate existsCam");
                }
            }
        });
    }

    /**
     * Applies the step on the UI thread without a toast, tells controlView the flow is done, then
     * cancels the session; when a session exists, cancelValidation applies DENIED again, so the
     * step ends as DENIED.
     */
    private void finishWithState(final ValidationStep state) {
        if (!Utils.activityIsActive(getActivity())) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyState(state, 0);
                if (controlView != null) {
                    controlView.onDone();
                }
                cancelValidation();
            }
        });
    }

    /**
     * Stores the camera's username as its nickname when the request returns; a null username or a
     * non-authorization error falls back to "admin", while an unauthorized error goes to
     * controlView and leaves the nickname as it was.
     */
    private void loadUsername() {
        new CameraValidationService(getActivity(), camera).fetchUsername(new UsernameCallback() {
            @Override
            public void onSuccess(String username) {
                camera.setNickname(username == null ? "admin" : username);
            }

            @Override
            public void onError(Object error) {
                if (Utils.isUnauthorized(error)) {
                    controlView.onUnauthorized();
                } else {
                    camera.setNickname("admin");
                }
            }
        });
    }

    /**
     * Shared by both brands' registration sessions; each handler returns first when cancelled, so
     * events arriving after cancelValidation change nothing.
     */
    private RegistrationListener sessionListener = new RegistrationListener() {

        @Override
        public void onReleasedWithResult(boolean success) {
            if (cancelled) {
                return;
            }
            releaseWithResult(ValidationStep.RELEASED, success);
        }


        @Override
        public void onAborted() {
            if (cancelled || !Utils.activityIsActive(getActivity())) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelValidation();
                }
            });
        }

        @Override
        public void onAlreadyRegistered() {
            if (cancelled) {
                return;
            }
            showError(R.string.registered_camera_intelbras);
        }

        @Override
        public void onRegisterFailed() {
            if (cancelled) {
                return;
            }
            showError(R.string.failed_to_register_zowee);
        }

        @Override
        public void onDenied() {
            if (cancelled) {
                return;
            }
            finishWithState(ValidationStep.DENIED);
        }



        @Override
        public void onReleased() {
            if (cancelled) {
                return;
            }
            releaseWithResult(ValidationStep.RELEASED, false);
        }
    };

    /**
     * Runs on the UI thread: applies the step without a toast, passes success to
     * controlView.setProgress and reports the step finished; unlike finishWithState it does not
     * cancel the session.
     */
    private void releaseWithResult(final ValidationStep state, final boolean success) {
        if (!Utils.activityIsActive(getActivity())) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                applyState(state, 0);
                if (controlView != null) {
                    controlView.setProgress(success);
                    controlView.onStepFinished();
                }
            }
        });
    }

    /**
     * Accepts a string resource id (Integer) or text (String) for the toast; any other type shows
     * none. It uses updateState rather than applyState, so only controlView's waiting indicator is
     * hidden, not the activity's.
     */
    private void showError(final Object data) {
        if (!Utils.activityIsActive(getActivity())) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                updateState(ValidationStep.DENIED);
                if (callback != null) {
                    callback.onValidated(false);
                }
                ignoreRepeatedUid(uid);
                if (data instanceof Integer) {
                    Toast.makeText(getContext(), ((Integer) data), Toast.LENGTH_LONG).show();
                } else if (data instanceof String) {
                    Toast.makeText(getContext(), ((String) data), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Stores the text in uid even when rejected, then checks it for the brand: a Zowee UID must
     * pass CameraService.isValidUid and is saved upper-cased; IC3 text must be recognized by
     * FactoryChecker, which also sets device for Ic3Registration, and "ab\r\ncd" is saved as
     * "ab_cd". No camera or another brand gives false.
     */
    private boolean checkAndSetUid(String text) {
        uid = text;
        if (camera != null) {
            if (getDeviceBrand() == DeviceBrand.ZOWEE) {
                if (CameraService.isValidUid(text)) {
                    camera.setUid(text.toUpperCase());
                    return true;
                }
            } else if (getDeviceBrand() == DeviceBrand.INTELBRAS_IC3) {

                device = FactoryChecker.check(text);
                if (device != null) {
                    camera.setUid(text.replaceAll("\r\n", "_"));
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Without a controlView the step is not even recorded; otherwise the waiting indicator shows
     * only for WAITING and is hidden for every other step.
     */
    protected void updateState(ValidationStep state) {
        if (controlView == null) return;
        this.state = state;
        SentryLogger.logBreadcrumbOnly("QrcodeControll: actual step - " + this.state);
        if (state.equals(ValidationStep.WAITING)) {
            controlView.showWaiting();
        } else {
            controlView.hideWaiting();
        }
    }

    /**
     * Sets cancelled before cancelling so callbacks fired during the cancel are ignored; cancels
     * the Zowee session if one exists, otherwise the IC3 one, returning that result, or false when
     * none was started.
     */
    protected boolean cancelValidation() {
        cancelled = true;
        if (zoweeSession != null) {
            applyState(ValidationStep.DENIED, 0);
            return zoweeSession.cancel();
        } else if (ic3Session != null) {
            applyState(ValidationStep.DENIED, 0);
            return ic3Session.cancel();
        }
        return false;
    }

    protected void setStateOnUi(final ValidationStep step, final int message) {
        if (!Utils.activityIsActive(getActivity())) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyState(step, message);
            }
        });
    }

    /**
     * Must run on the UI thread because it changes views and shows a toast, and the activity must
     * be a ConfigureSmartCamActivity; a message of 0 means no toast.
     */
    protected void applyState(ValidationStep state, int message) {
        view.setVisibility(View.GONE);
        ((ConfigureSmartCamActivity) getActivity()).hideWaiting();
        updateState(state);
        if (message == 0) return;
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Requires controlView, which supplies the camera on each call. The result only says whether
     * the UID is already released: validation answers later through its callback, so the request
     * path returns false unless the step became RELEASED before validate returned.
     */
    protected boolean startValidation(final String uid, final View view, final ValidationListener callback) {
        boolean success;
        this.view = view;
        this.callback = callback;
        this.camera = controlView.getCamera();
        cancelled = false;
        if (!checkAndSetUid(uid)) {
            updateState(ValidationStep.DENIED);
            showError(R.string.easycam_uid_invalid);
            return false;
        }

        if (state.equals(ValidationStep.RELEASED)) {
            success = true;
        } else if (state.equals(ValidationStep.WAITING)) {
            success = false;
        } else {

            updateState(ValidationStep.WAITING);
            SentryLogger.addBreadcrumb(TAG + "called validate");
            new CameraValidationService(getActivity(), camera).validate(new ValidateResultCallback() {
                @Override
                public void onRegistered(String cameraCode) {
                    if (cancelled) return;
                    showError(getActivity().getResources().getString(R.string.registered_camera, cameraCode));
                }

                @Override
                public void onSuccess() {
                    if (cancelled) return;
                    if (!Utils.activityIsActive(getActivity())) {
                        return;
                    }
                    ignoreRepeatedUid(uid);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(View.VISIBLE);
                        }
                    });
                    if (getDeviceBrand() == DeviceBrand.ZOWEE) {
                        zoweeSession = new ZoweeRegistration();
                        zoweeSession.start(uid, sessionListener);
                    } else if (getDeviceBrand() == DeviceBrand.INTELBRAS_IC3) {
                        ic3Session = new Ic3Registration();
                        ic3Session.start(device, sessionListener);
                    }
                    loadUsername();
                }

                @Override
                public void onServerError() {
                    if (cancelled) return;
                    if (callback != null) {
                        callback.onValidated(false);
                    }
                    setStateOnUi(ValidationStep.DENIED, R.string.server_error);
                }

                @Override
                public void onUnauthorized() {
                    if (cancelled) return;
                    if (controlView == null) return;
                    controlView.onUnauthorized();
                }
            });
            success = state.equals(ValidationStep.RELEASED);
        }
        return success;
    }

}
