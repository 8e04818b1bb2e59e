package com.ellaren.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

/**
 * Replaces a camera's default password. The constructor asks the user for the new password; the
 * camera then gets its device login from the server (accessKey), the new password is saved on the
 * server and locally, and onLogin receives the updated camera. Cancel or failure ends in
 * onLoginError. The callback runs on the UI thread.
 */
public class ChangePasswordTask {

    private final Activity activity;
    private final Camera2 camera;
    private final LoginCallback callback;

    public ChangePasswordTask(Activity activity, Camera2 camera, LoginCallback callback) {
        this.activity = activity;
        this.camera = camera;
        this.callback = callback;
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
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
                        callback.onLoginError(null);
                    }
                });
            }
        });
        dialog.show();
    }

    private void save(final String password) {
        try {
            com.ellaren.domain.service.CameraService.sendAccessKey(activity.getApplicationContext(), camera, new ApiCaller.ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    JsonNode json = result instanceof JsonNode ? (JsonNode) result : null;
                    if (json != null && json.hasNonNull("username")) {
                        camera.setUsername(json.get("username").asText());
                    }
                    camera.setPassword(password);
                    try {
                        com.ellaren.domain.service.CameraService.updateCameraConfig(activity.getApplicationContext(), camera.getUid(), camera, new ApiCaller.ApiCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                CameraService.addCamera(activity.getApplicationContext(), camera);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onLogin(camera);
                                    }
                                });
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

                @Override
                public void onError(Object result) {
                    fail(result);
                }
            });
        } catch (Exception e) {
            fail(e.getMessage());
        }
    }

    private void fail(final Object error) {
        SentryLogger.addBreadcrumb("ChangePasswordTask failed: " + Utils.getMessageString(error));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Utils.isUnauthorized(error)) {
                    callback.onUnauthorized();
                } else {
                    callback.onLoginError(Utils.getMessageString(error));
                }
            }
        });
    }
}
