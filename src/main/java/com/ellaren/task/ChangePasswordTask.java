/*
 * Each step starts only from the success callback of the one before: dialog, login lookup, server
 * save, local save, then the device session. Any break stops the chain at that point. A single
 * fail method sends every error to onUnauthorized or onSaveFailed on the UI thread. The server and
 * local copies are updated before the device is touched. When the device step fails, both copies
 * already hold the new password.
 */
package com.ellaren.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ellaren.chat.listener.LoginCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.data.CameraService;
import com.ellaren.model.Camera2;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.DialogFactory;
import com.ellaren.util.SentryLogger;
import com.ellaren.util.ViewHelper;
import com.fasterxml.jackson.databind.JsonNode;
import com.solucoes.clean.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.MyCamera;

/**
 * Replaces a camera's default password. The constructor asks the user for the new password; the
 * camera then gets its device login from the server (accessKey), the new password is saved on the
 * server and locally, then set on the camera, and onCameraSaved receives the updated camera to
 * reconnect with. Cancel or failure ends in onSaveFailed. The callback runs on the UI thread.
 */
public class ChangePasswordTask {

    /** The password of a camera that was never changed (or was reset). */
    private static final String DEFAULT_PASSWORD = "admin";

    private final Activity activity;
    private final Camera2 camera;
    private final LoginCallback callback;

    public ChangePasswordTask(Activity activity, Camera2 camera, LoginCallback callback) {
        this.activity = activity;
        this.camera = camera;
        this.callback = callback;
        // Building the task starts the flow at once. runOnUiThread lets the constructor be called
        // from any thread while the dialog is still built on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog();
            }
        });
    }

    private void showDialog() {
        AlertDialog.Builder builder = DialogFactory.createTitledDialog(activity, R.string.change_camera_password);
        LinearLayout layout = DialogFactory.createLinearLayout(activity);
        final EditText newPassword = DialogFactory.createEditText(activity, "", R.string.insert_new_password, new int[]{24, 24, 24, 24});
        final EditText confirmPassword = DialogFactory.createEditText(activity, "", R.string.insert_confirm_password, new int[]{24, 0, 24, 24});
        newPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(newPassword);
        layout.addView(confirmPassword);
        builder.setView(layout);
        // With cancelling off, the back key cannot close the dialog. Only the two buttons end it,
        // so the callback always hears the outcome.
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();
        // The listeners are attached once the dialog is shown and its buttons exist. Setting them
        // on the button views keeps the dialog open after a click that fails validation.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Emptiness is checked before the match. For example "abc" with
                        // confirmation "abd" marks only the confirm field.
                        if (ViewHelper.isTextEmpty(newPassword)) {
                            newPassword.setError(activity.getString(R.string.empty_edittext));
                            newPassword.requestFocus();
                        } else if (!newPassword.getText().toString().equals(confirmPassword.getText().toString())) {
                            confirmPassword.setError(activity.getString(R.string.passwords_do_not_match));
                            confirmPassword.requestFocus();
                        } else {
                            dialog.dismiss();
                            save(newPassword.getText().toString());
                        }
                    }
                });
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Cancel reports directly with a null message and skips the breadcrumb
                        // that fail adds.
                        callback.onSaveFailed(null);
                    }
                });
            }
        });
        dialog.show();
    }

    private void save(final String password) {
        try {
            // Fully qualified because the imported CameraService from the data package has the
            // same simple name.
            com.ellaren.domain.service.CameraService.sendAccessKey(activity.getApplicationContext(), camera, new ApiCaller.ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    JsonNode json = result instanceof JsonNode ? (JsonNode) result : null;
                    // The login is replaced only when the reply has a username; otherwise the
                    // existing login is kept.
                    if (json != null && json.hasNonNull("username")) {
                        camera.setUsername(json.get("username").asText());
                    }
                    // Set on the in-memory camera before the server call, so updateCameraConfig
                    // sends the new password.
                    camera.setPassword(password);
                    try {
                        com.ellaren.domain.service.CameraService.updateCameraConfig(activity.getApplicationContext(), camera.getUid(), camera, new ApiCaller.ApiCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                // The local record is written only after the server accepts the
                                // change.
                                CameraService.addCamera(activity.getApplicationContext(), camera);
                                changeOnDevice(password);
                            }

                            @Override
                            public void onError(Object result) {
                                fail(result);
                            }
                        });
                    } catch (Exception e) {
                        // An exception thrown while starting the request goes through fail with
                        // its message.
                        fail(e.getMessage());
                    }
                }

                @Override
                public void onError(Object result) {
                    fail(result);
                }
            });
        } catch (Exception e) {
            fail(e.getMessage());
        }
    }

    /**
     * Sets the password on the camera itself over a short session with the default credentials
     * (IOCtrl 818; the 819 reply has 0 at byte 0 when done), then reports the updated camera.
     */
    private void changeOnDevice(final String password) {
        // Opens the session with the default credentials because the device still expects them.
        // The new password reaches it only through the request sent below.
        final MyCamera device = new MyCamera(camera.getTitle(), camera.getUid(), DEFAULT_PASSWORD, DEFAULT_PASSWORD);
        device.registerIOTCListener(new IRegisterIOTCListener() {
            @Override
            public void receiveFrameData(Camera c, int channel, Bitmap frame) {
            }

            @Override
            public void receiveFrameInfo(Camera c, int channel, long bitRate, int frameRate, int onlineCount, int frameCount, int incompleteFrameCount) {
            }

            @Override
            public void receiveSessionInfo(Camera c, int state) {
            }

            @Override
            public void receiveChannelInfo(Camera c, int channel, int state) {
                // The request goes out once the channel connects. CONNECTING is ignored as a
                // passing state, and any other state ends the attempt as a failure.
                if (state == Camera.CONNECTION_STATE_CONNECTED) {
                    device.sendIOCtrl(channel, AVIOCTRLDEFs.IOTYPE_SETPASSWORD_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.build(DEFAULT_PASSWORD, password));
                } else if (state != Camera.CONNECTION_STATE_CONNECTING) {
                    finishOnDevice(device, this, false);
                }
            }

            @Override
            public void receiveIOCtrlData(Camera c, int channel, int type, byte[] data) {
                if (type == AVIOCTRLDEFs.IOTYPE_SETPASSWORD_RESP) {
                    // Success needs a non-empty reply whose first byte is 0. A null or empty reply
                    // counts as failure.
                    finishOnDevice(device, this, data != null && data.length > 0 && data[0] == 0);
                }
            }
        });
        // The listener is registered before connecting, so the first channel-state report is not
        // missed.
        device.connect(camera.getUid());
        device.start(0, DEFAULT_PASSWORD, DEFAULT_PASSWORD);
    }

    private void finishOnDevice(MyCamera device, IRegisterIOTCListener listener, boolean changed) {
        // Removes the listener, then stops channel 0 and drops the session. This runs on the
        // thread that delivered the device callback.
        device.unregisterIOTCListener(listener);
        device.stop(0);
        device.disconnect();
        if (!changed) {
            // A device-side failure carries no error object, so fail gets null.
            fail(null);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onCameraSaved(camera);
            }
        });
    }

    private void fail(final Object error) {
        // Records the message as a breadcrumb before the outcome is posted to the UI thread.
        SentryLogger.addBreadcrumb("ChangePasswordTask failed: " + Utils.getMessageString(error));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unauthorized errors go to onUnauthorized; any other error goes to onSaveFailed
                // with its message.
                if (Utils.isUnauthorized(error)) {
                    callback.onUnauthorized();
                } else {
                    callback.onSaveFailed(Utils.getMessageString(error));
                }
            }
        });
    }
}
