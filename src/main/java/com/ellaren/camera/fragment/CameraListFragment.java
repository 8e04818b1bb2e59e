package com.ellaren.camera.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ellaren.AppConfig;
import com.ellaren.core.view.Utils;
import com.ellaren.model.Camera2;
import com.ellaren.ui.activity.BaseActivity;
import com.ellaren.ui.adapter.CameraAdapter;
import com.ellaren.ui.adapter.EmptyRecyclerView;
import com.ellaren.util.RecyclerViewHelper;
import com.ellaren.util.SentryLogger;
import com.ellaren.util.StickyHeaderDecoration;
import com.ellaren.view.camera.CameraListener;
import com.solucoes.clean.R;
import com.alvobex.player.PlayerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a default facility for show a camera list.
 */
public abstract class CameraListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, CameraListener {
    /**
     * Shown while a load runs. showCameras clears the spinner only when isFirstTime is true;
     * stopRefreshing and showError also clear it.
     */
    protected SwipeRefreshLayout refreshLayout;
    protected EmptyRecyclerView cameraList;
    protected TextView emptyView;
    /**
     * Created in onActivityCreated and handed to the adapter there. showCameras clears and refills
     * this same instance and never reassigns it.
     */
    protected ArrayList<Camera2> cameras;
    private PlayerManager player;
    /**
     * Counts ZOWEE cameras prepared in the current pass. showCameras resets it to 0, and
     * playNextCamera stops at 5.
     */
    private int autoPlayCount;

    /**
     * Inflates the view of this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        refreshLayout = view.findViewById(R.id.swipe_refresh);
        cameraList = view.findViewById(R.id.recycler_view_cameras);
        emptyView = view.findViewById(R.id.empty_view);
        return view;
    }

    /**
     * Retrieves the ID for the layout to be used in this fragment. Default.
     *
     * @return Resource id.
     */
    protected int getLayoutId() {
        return R.layout.fragment_camera;
    }

    /**
     * Turns off the SwipeRefreshLayout loading.
     */
    public void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Notifies that the data in the recycler view has changed.
     */
    public void notifyAdapterChanged() {
        if (!Utils.activityIsActive(getActivity())) return;
        Utils.MyNotifyDataSetChanged(getActivity(), cameraList);
    }

    /**
     * Shows a list of cameras
     *
     * @param list Camera list;
     */
    public void showCameras(List<Camera2> list, boolean isFirstTime) {
        SentryLogger.logBreadcrumbOnly("CameraFragment ShowCameras");
        // Loader callbacks can arrive after the fragment is detached, so this returns before
        // touching views or the list.
        if (!isAdded()) return;

        if (isFirstTime) {
            stopRefreshing();
        }
        // Before onCreateView has run there is no list view to fill. The spinner is still stopped
        // above.
        if (cameraList == null) return;
        // Requires onActivityCreated to have created the list.
        if (!cameras.isEmpty()) {
            cameras.clear();
        }
        cameras.addAll(list);
        notifyAdapterChanged();
        refreshLayout.setVisibility(View.VISIBLE);
        cameraList.setVisibility(View.VISIBLE);
        autoPlayCount = 0;
        if (!cameras.isEmpty()) {
            playNextCamera(0);
        }
    }

    // Prepares the player for up to five ZOWEE cameras, starting at the given index.
    private void playNextCamera(int index) {
        // An index past the end gives null, which ends the recursion.
        Camera2 camera = cameras.size() > index ? cameras.get(index) : null;
        if (camera == null) return;
        // Only ZOWEE cameras with a non-zero id count toward the cap of 5. Other cameras are
        // skipped, but the walk gives up once a skipped index is above 10. For example, with 20
        // non-ZOWEE cameras it visits indices 0 to 11 and stops at 11.
        if (autoPlayCount < 5) {
            // getBrand() must not return null here. Cameras with id 0 are also excluded in
            // openCamera.
            if (camera.getId() != 0 && camera.getBrand().equals("ZOWEE")) {
                player.prepare(camera.getName(), true);
                player.connect(camera.getTitle(), camera.getName(), camera.getSerial(), camera.getPassword());
                autoPlayCount++;
                if (cameras.size() > autoPlayCount) {
                    playNextCamera(index + 1);
                }
            } else if (index > 10) {
                return;
            } else {
                playNextCamera(index + 1);
            }
        }
    }

    /**
     * Notifies when an error occurs on server call.
     */
    public void showError() {
        // Posted to the UI thread so callers on any thread can use it. The fragment may detach
        // before the runnable runs, so isAdded is checked again inside.
        if (!Utils.activityIsActive(getActivity())) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SentryLogger.logBreadcrumbOnly("showError");

                if (!isAdded()) return;

                stopRefreshing();
                ((BaseActivity) getActivity()).showSyncMessage();
            }
        });
    }

    /**
     * Gets the adapter associated with this fragment.
     *
     * @return Camera Adapter.
     */
    protected CameraAdapter getCameraAdapter() {
        return (CameraAdapter) cameraList.getAdapter();
    }

    /**
     * Sets up things.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RecyclerViewHelper.createLinearLayoutManagerWithDivider(getActivity(), cameraList, false);
        cameraList.setEmptyView(emptyView);
        refreshLayout.setOnRefreshListener(this);

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) refreshLayout.getLayoutParams();
        // Forces the top margin to zero. 0 dp converts to 0 px at any density.
        mlp.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics());

        refreshLayout.setRefreshing(true);
        // Keeps an existing list if this fragment instance is set up again.
        if (cameras == null) {
            cameras = new ArrayList<Camera2>();
        }
        // An adapter is built only when the list view has none.
        if (getCameraAdapter() == null)
        {
            CameraAdapter adapter = new CameraAdapter(cameras, ((BaseActivity) getActivity()).getScreenWidth(), AppConfig.with(getActivity()), this);
            cameraList.setAdapter(adapter);
            // Adds a StickyHeaderDecoration built from the same adapter.
            cameraList.addItemDecoration(new StickyHeaderDecoration(cameraList, adapter));
        }
        // Subclasses call showCameras after super.onActivityCreated, and showCameras depends on
        // this player already being set.
        player = new PlayerManager();
    }

    /**
     * Saves the state of this fragment.
     *
     * @param outState State of this object.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
