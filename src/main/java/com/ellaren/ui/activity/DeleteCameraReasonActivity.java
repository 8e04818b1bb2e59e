/*
 * Walks the user through one or two reason pages in delete_reason_container, then deletes the
 * camera. DeleteReasonFragment reports a pick to onReasonSelected, which either pushes a follow-up
 * page or goes straight to the confirmation dialog. The description page reports typing to
 * onDescriptionChanged, and the delete button sends it on. reasonId and description are the state
 * every step shares; both survive recreation and both go to the server. The stored camera is
 * removed only after the server call succeeds.
 */
package com.ellaren.ui.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.ellaren.core.view.Utils;
import com.ellaren.data.CameraService;
import com.ellaren.deletion.DeleteReasonFragment;
import com.ellaren.deletion.DescriptionFragment;
import com.ellaren.deletion.TechnicalProblemFragment;
import com.ellaren.model.Camera2;
import com.ellaren.model.DeletionReason;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.SentryLogger;
import com.ellaren.view.callback.OptionListeners;
import com.solucoes.clean.R;

/**
 * Asks why the user deletes a camera (extra "camera_device"), then deletes it on the server and
 * on the device. Reason 2 (technical problem) opens the list of problems; reasons 1 and 7 (other)
 * ask for a description. Closes with RESULT_OK once the camera is deleted.
 */
public class DeleteCameraReasonActivity extends WhitelabelActivity implements OptionListeners.OptionListener {

    /**
     * Reason ids as the reason pages report them to this listener; any other id deletes without a
     * follow-up page.
     */
    private static final int REASON_OTHER = 1;
    private static final int REASON_TECHNICAL = 2;
    private static final int REASON_OTHER_TECHNICAL = 7;

    private Camera2 camera;
    private int reasonId = 0;
    /**
     * Kept as "" rather than null at start, on restore and on each new pick, so the button's
     * trim() always has a string.
     */
    private String description = "";
    private Button deleteButton;
    /**
     * Set by onAttachFragment and cleared by onBackPressed; non-null means the description page is
     * showing, so the button may be shown.
     */
    private DescriptionFragment descriptionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_camera_reason);
        SentryLogger.addBreadcrumb("DeleteCameraReasonActivity created");

        camera = (Camera2) getIntent().getSerializableExtra("camera_device");
        if (camera == null) {
            finish();
            return;
        }
        setTitleResource(R.string.delete_camera_title);

        // Fills DeletionReason.reasonsById, which the reason pages read.
        new DeletionReason();

        deleteButton = findViewById(R.id.btn_delete_camera);
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace counts as empty: "  " trims to "" and shows the page's error instead
                // of the dialog.
                if (TextUtils.isEmpty(description.trim())) {
                    descriptionFragment.showError();
                } else {
                    confirmDelete();
                }
            }
        });

        // Only on first creation; after recreation the system restores the pages and back stack
        // itself, and adding again would stack a second reason page.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.delete_reason_container, new DeleteReasonFragment()).commit();
        } else {
            reasonId = savedInstanceState.getInt("reason_id");
            description = savedInstanceState.getString("description", "");
            // Restored pages are attached during super.onCreate, so onAttachFragment has already
            // set descriptionFragment if the description page came back, and the button reappears
            // with it.
            deleteButton.setVisibility(descriptionFragment != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Pages restored by the system come back here too, so each gets its listener again.
     */
    @Override
    public void onAttachFragment(android.app.Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof DeleteReasonFragment) {
            ((DeleteReasonFragment) fragment).setListener(this);
        } else if (fragment instanceof TechnicalProblemFragment) {
            ((TechnicalProblemFragment) fragment).setListener(this);
            ((TechnicalProblemFragment) fragment).setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (fragment instanceof DescriptionFragment) {
            descriptionFragment = (DescriptionFragment) fragment;
            descriptionFragment.setListener(this);
            descriptionFragment.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("reason_id", reasonId);
        outState.putString("description", description);
    }

    @Override
    public void onReasonSelected(int reasonId) {
        this.reasonId = reasonId;
        // For example, 2 pushes the problem list, 1 or 7 push the description page, and 3 goes
        // straight to the dialog.
        if (reasonId == REASON_TECHNICAL) {
            showPage(new TechnicalProblemFragment());
        } else if (reasonId == REASON_OTHER || reasonId == REASON_OTHER_TECHNICAL) {
            // Emptied so text typed for an earlier pick is not sent with this reason.
            description = "";
            showPage(new DescriptionFragment());
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            description = "";
            confirmDelete();
        }
    }

    @Override
    public void onDescriptionChanged(String description) {
        this.description = description;
    }

    /**
     * Each page goes on the back stack, so Back returns to the previous page instead of closing
     * the screen.
     */
    private void showPage(android.app.Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(R.id.delete_reason_container, fragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // The page below never shows the button in this flow, so it is hidden and the reference
        // dropped before the pop.
        descriptionFragment = null;
        deleteButton.setVisibility(View.GONE);
        super.onBackPressed();
    }

    private void confirmDelete() {
        showConfirmDialog(getString(R.string.delete_camera_confirm, camera.getTitle()), new ConfirmListener() {
            @Override
            public void onConfirm() {
                deleteCamera();
            }
        });
    }

    private void deleteCamera() {
        showProgress();
        try {
            // The domain CameraService sends the id, reasonId and description to the server; the
            // imported data CameraService below only touches the stored copy.
            com.ellaren.domain.service.CameraService.deleteCamera(getApplicationContext(), camera.getId(), reasonId, description, new ApiCaller.ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    // Runs on the callback's thread, before the switch, and only on success, so a
                    // failed call keeps the stored camera.
                    CameraService.removeCamera(getApplicationContext(), camera);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            Toast.makeText(DeleteCameraReasonActivity.this, R.string.camera_deleted, Toast.LENGTH_SHORT).show();
                            // BaseActivity.onActivityResult waits for RESULT_OK on
                            // deleteRequestCode before dropping its selected camera.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }

                @Override
                public void onError(final Object result) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            // An expired session goes back to login; any other failure leaves the
                            // screen open for another try.
                            if (Utils.isUnauthorized(result)) {
                                reopenLogin();
                            } else {
                                Toast.makeText(DeleteCameraReasonActivity.this, R.string.delete_camera_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Catches failures thrown while starting the call on this thread; later failures
            // arrive through onError.
            SentryLogger.logError(e);
            dismissProgress();
            Toast.makeText(this, R.string.delete_camera_error, Toast.LENGTH_SHORT).show();
        }
    }
}
