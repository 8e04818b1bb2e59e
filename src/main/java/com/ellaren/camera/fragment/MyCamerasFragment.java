package com.ellaren.camera.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.ellaren.core.view.Utils;
import com.ellaren.api.DeviceBrand;
import com.ellaren.data.api.service.CameraLoadListener;
import com.ellaren.data.api.service.CameraService;
import com.ellaren.model.Camera2;
import com.ellaren.ui.activity.BaseActivity;
import com.ellaren.ui.activity.ConfigureSmartCamActivity;
import com.ellaren.ui.activity.DeleteCameraReasonActivity;
import com.ellaren.ui.activity.WhitelabelActivity;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.DialogFactory;
import com.ellaren.util.NetworkUtils;
import com.ellaren.util.SentryLogger;
import com.solucoes.clean.R;

import java.util.List;

public class MyCamerasFragment extends CameraListFragment {
    /**
     * Set before a server load starts and cleared by its callbacks and in onDestroy. While it is
     * set, loadCameras returns at once.
     */
    private boolean loadingInProgress = false;
    private AnalyticsTracker tracker = null;
    /**
     * Remembered when the delete screen opens, so removeSelectedCamera can drop it once that
     * screen reports back.
     */
    private Camera2 selectedCamera = null;

    /**
     * Sets up search in the action bar.
     *
     * @param searchView Already initialized search view.
     */
    private void setupSearch(SearchView searchView) {
        if (searchView == null) return;
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering happens only on submit, because onQueryTextChange does nothing.
                // Returning false leaves the default SearchView handling in place.
                if (getCameraAdapter() != null) {
                    getCameraAdapter().getFilter().filter(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    private void loadCachedCameras() {
        // Used when there are no local cameras. isFirstTime is true, so the spinner stops.
        showCameras(CameraService.getCachedCameras(getActivity()), true);
    }

    /**
     * Shows a rename dialog.
     *
     * @param camera   Camera to be rename.
     * @param position Position of the camera in the list.
     */
    private void showRenameDialog(Camera2 camera, int position) {
        // builder
        AlertDialog.Builder builder = DialogFactory.createTitledDialog(getActivity(), R.string.change_camera_title);
        // create the layout and edit text to be inserted on the dialog
        LinearLayout container = DialogFactory.createLinearLayout(getActivity());
        // 24 on each of the four sides, passed to createEditText.
        int[] padding = {24, 24, 24, 24};
        // Prefilled with the current title.
        EditText editText = DialogFactory.createEditText(getActivity(), camera.getTitle(), R.string.new_title, padding);
        // lay out the edit text
        container.addView(editText);
        builder.setView(container);
        // build the dialog
        AlertDialog renameDialog = builder.create();
        // listener
        RenameDialogListener listener = new RenameDialogListener(this, editText, renameDialog, camera);
        // RenameDialogListener receives the edit text, the dialog and the camera.
        // RenameClickListener and RenameCallback reach all three through it.
        renameDialog.setOnShowListener(listener);
        // show dialog
        renameDialog.show();
    }

    /**
     * Opens the reason screen where the user explains why he wants to delete his camera.
     *
     * @param camera Camera to be deleted.
     */
    private void openDeleteReason(Camera2 camera) {
        if (!Utils.activityIsActive(getActivity())) return;
        // Must be set before the activity starts so the result can be matched to this camera.
        selectedCamera = camera;
        Intent intent = new Intent(getActivity(), DeleteCameraReasonActivity.class);
        intent.putExtra("camera_device", camera);
        // Started from the activity, not the fragment, so the result goes to the activity's
        // onActivityResult with deleteRequestCode.
        getActivity().startActivityForResult(intent, BaseActivity.deleteRequestCode);
    }

    /**
     * Shows the options that are available for a camera.
     *
     * @param camera   Selected camera.
     * @param position Position of the camera in the list.
     */
    private void showCameraOptions(final Camera2 camera, final int position) {
        // The tracker is taken only from a BaseActivity host. Every use below checks it for null.
        if (getActivity() instanceof BaseActivity)
            tracker = ((BaseActivity) getActivity()).analytics;
        // options
        final CharSequence[] items = (NetworkUtils.isConnected(getActivity())) ?
                new CharSequence[]{
                        getResources().getString(R.string.edit_name),
                        getResources().getString(R.string.delete),
                        getResources().getString(R.string.reconfig_cam)
                }
                : new CharSequence[]{
                getResources().getString(R.string.edit_name),
                getResources().getString(R.string.delete)
        };
        // options dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), DialogFactory.getDialogTheme());
        builder.setTitle(getResources().getString(R.string.select_action));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Cases match the order of items. Case 2 (reconfigure) can only be picked when the
                // device is connected, because the offline list has two entries.
                switch (item) {
                    case 0:
                        if (tracker != null) tracker.logTap("camList_rename_tap");
                        showRenameDialog(camera, position);
                        break;
                    case 1:
                        if (tracker != null) tracker.logTap("camList_cam_del");
                        openDeleteReason(camera);
                        break;
                    case 2:
                        if (tracker != null) tracker.logTap("camList_reconfigure_tap");
                        Intent reconfig = new Intent(getActivity(), ConfigureSmartCamActivity.class);
                        reconfig.putExtra("only_configure", true);
                        reconfig.putExtra("easyCamDevice", camera);
                        // Started from the fragment, so this fragment's onActivityResult receives
                        // playerRequestCode.
                        MyCamerasFragment.this.startActivityForResult(reconfig, WhitelabelActivity.playerRequestCode);
                        break;
                }

                dialog.dismiss();
            }
        });

        builder.show();
    }

    private List<Camera2> queryLocalCameras() {
        return CameraService.getLocalCameras(getActivity());
    }

    /**
     * Loads a list of cameras manually.
     */
    public void loadCameras() {
        // if has a loading in progress for this fragment, so we will wait for it to finish
        if (loadingInProgress) return;

        // Called only while the activity is active; the refresh below runs either way.
        if (Utils.activityIsActive(getActivity())) {
            ((BaseActivity) getActivity()).retryLoadIfNeeded();
        }

        refreshLayout.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(true);

        // load
        loadingInProgress = true;
        SentryLogger.addBreadcrumbWithDetail("MyCamerasFragment", "load cameras");
        // Each callback returns at once if the activity is no longer active.
        new CameraService(getActivity(), new CameraLoadListener() {

            @Override
            public void onUnauthorized() {
                if (!Utils.activityIsActive(getActivity())) return;
                SentryLogger.addBreadcrumbWithDetail("MyCamerasFragment", "load cameras unauthorized");
                loadingInProgress = false;
                ((BaseActivity) getActivity()).reopenLogin();
            }

            @Override
            public void onError(List<Camera2> cachedCameras) { // Falhou em trazer da api.
                if (!Utils.activityIsActive(getActivity())) return;
                SentryLogger.addBreadcrumbWithDetail("MyCamerasFragment", "error loading cameras");
                showError();
                // On failure the cached cameras are shown instead, after the sync message.
                showCameras(cachedCameras, true);
                stopRefreshing();
                loadingInProgress = false;
            }

            @Override
            public void onNoCameras(int retries) {
                if (!Utils.activityIsActive(getActivity())) return;
                SentryLogger.addBreadcrumbWithDetail("MyCamerasFragment", "not has cameras");
                // With no cameras from the server, the locally stored ones are shown.
                reloadLocalCameras();
                stopRefreshing();
                loadingInProgress = false;
            }

            @Override
            public void onLoaded(List<Camera2> cameras) { // Trouxe da api
                if (!Utils.activityIsActive(getActivity())) return;
                SentryLogger.addBreadcrumbWithDetail("MyCamerasFragment", "load cameras from backend");
                // isFirstTime is true, so the spinner stops.
                showCameras(cameras, true);
                loadingInProgress = false;
            }
        }).execute();
    }

    /**
     * Shows all cameras that are in local memory.
     */
    public void showLocalCameras() {
        showCameras(CameraService.getLocalCameras(getActivity()), true);
    }

    /**
     * Manually reloads the list of cameras.
     */
    private void reloadCameras() {
        loadCameras();
    }

    /**
     * Removes the selected camera.
     */
    public void removeSelectedCamera() {
        if (selectedCamera != null) {
            // Removed by equals, and nothing happens if the camera is absent. Clearing the field
            // makes a second call a no-op.
            cameras.remove(selectedCamera);
            notifyAdapterChanged();
            selectedCamera = null;
        }
    }

    @Override
    public void onRefresh() {
        reloadCameras();
    }

    /**
     * If the camera has recording capability, show the options dialog.
     * Otherwise just open the camera.
     *
     * @param camera   Camera to be deleted or renamed.
     * @param position Position of the camera in the list.
     */
    @Override
    public void onCameraOptionsRequested(final Camera2 camera, final int position) {
        // Only ZOWEE cameras that support recording, and INTELBRAS_IC3 cameras, get the options
        // dialog. All others open directly. The brand must not be null.
        if ((camera.supportsRecording() && camera.getBrand().equals(DeviceBrand.ZOWEE.toString())) ||
                (camera.getBrand().equals(DeviceBrand.INTELBRAS_IC3.toString()))) {
            showCameraOptions(camera, position);
        } else {
            openCamera(camera);
        }
    }

    @Override
    public void openCamera(Camera2 camera) {
        // verifica se a câmera é null
        if (camera != null) {
            // Cameras with id 0 are never opened.
            if (camera.getId() == 0) return;
            ((BaseActivity) getActivity()).openCamera(camera);
        }
    }

    // CAMERA'S FRAGMENT FUNCTIONS ///////////////////////////////////////////////////////////////

    /**
     * Sets up things.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SentryLogger.addBreadcrumb("MyCamerasFragment created");

        // needed in order to let action bar menu item process user clicks
        setHasOptionsMenu(true);

        // super.onActivityCreated has already created the list, adapter and player that
        // showCameras needs. Local cameras come first, and the cache is the fallback.
        List<Camera2> localCameras = queryLocalCameras();
        if (localCameras.size() > 0) {
            showCameras(localCameras, true);
        } else {
            loadCachedCameras();
        }
    }

    /**
     * Shows the action bar menu.
     *
     * @param menu     Menu.
     * @param inflater Inflater of this menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Expects the search item to be the first menu item.
        MenuItem item = menu.getItem(0);
        if (item != null) {
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.getItem(0));
            // necessary to display search with full width
            searchView.setMaxWidth(Integer.MAX_VALUE);
            // hooking up search
            setupSearch(searchView);
        }
    }

    /**
     * The Wi-Fi reconfiguration started from the options reports here; the list is reloaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == WhitelabelActivity.playerRequestCode && resultCode == android.app.Activity.RESULT_OK) {
            loadCameras();
        }
    }

    @Override
    public void onDestroy() {
        // Cleared so the flag does not block loads if this instance is used again.
        loadingInProgress = false;
        SentryLogger.addBreadcrumb("MyCamerasFragment destroyed");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {

            // after a short delay, loads the cameras if no adapter is set yet
            Handler handler = new Handler();
            // Reloads only if 500 ms later the fragment is still added and the list view has no
            // adapter.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    if (cameraList.getAdapter() == null) {
                        reloadCameras();
                    }
                }
            }, 500);
        }
    }

    /**
     * Used by onNoCameras.
     */
    public void reloadLocalCameras() {
        showLocalCameras();
    }
}
