/*
 * Lists the user's mosaics (dashboard sections) with swipe-to-refresh and search, and opens
 * MosaicActivity for a tapped item. loadMosaics starts MosaicsLoadTask, whose DeviceListCallback
 * reports sections, the end of loading or an unauthorized session. Sections are copied into the
 * mosaics list the adapter was built on. A click lock under the key "MosaicFragment " gates
 * loading: loadMosaics drops the request while Utils reports it blocked, and the callbacks and
 * showMosaics call clickButtonReleased on it.
 */
package com.ellaren.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ellaren.core.view.Utils;
import com.ellaren.domain.api.mosaic.MosaicsLoadTask;
import com.ellaren.data.UserService;
import com.ellaren.model.DashboardSection;
import com.ellaren.model.User2;
import com.ellaren.chat.listener.DeviceListCallback;
import com.ellaren.ui.activity.Mosaic;
import com.ellaren.ui.activity.MosaicActivity;
import com.ellaren.ui.adapter.EmptyRecyclerView;
import com.ellaren.ui.adapter.MosaicAdapter;
import com.ellaren.util.RecyclerViewHelper;
import com.ellaren.util.SentryLogger;
import com.solucoes.clean.R;

import java.util.ArrayList;

public class MosaicFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefresh;
    private EmptyRecyclerView recycler;
    private User2 user;

    private TextView emptyView;

    private ArrayList<DashboardSection> mosaics = new ArrayList<>();

    /**
     * Task callbacks may come off the UI thread, so every view change goes through runOnUiThread.
     */
    private DeviceListCallback mosaicListener = new DeviceListCallback() {
        @Override
        public void onEnd() {
            Utils.clickButtonReleased(1000, "MosaicFragment ");
            showEmptyMessage();

            if (!Utils.activityIsActive(getActivity())) { return; }
        }

        @Override
        public void onMosaics(final ArrayList<DashboardSection> sections) {
            if (!Utils.activityIsActive(getActivity())) { return; }
            // Both updates are posted in this order, so the empty text and stopped spinner are set
            // before showMosaics fills the list.
            showEmptyMessage();

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMosaics(sections);
                }
            });
        }

        @Override
        public void onUnauthorized() {
            Utils.clickButtonReleased(1000, "MosaicFragment ");
            if (!Utils.activityIsActive(getActivity())) {
                return;
            }
            showEmptyMessage();

            SentryLogger.addBreadcrumbWithDetail("MosaicFragment ", "load mosaic unauthorized");

            // The host is cast to Mosaic to reach reopenLogin.
            Mosaic activity = (Mosaic) getActivity();
            activity.reopenLogin();
        }
    };

    protected int getLayoutId() {
        return R.layout.recycler_view_default;
    }

    private void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    private MosaicAdapter getMosaicAdapter() {
        return (MosaicAdapter)recycler.getAdapter();
    }

    /**
     * Shows the waiting text and starts a new task unless the click lock is held.
     */
    private void loadMosaics() {
        // While the lock is held, refresh requests are dropped rather than queued, and the
        // spinner they started is stopped.
        if (Utils.isClickBlocked("MosaicFragment ")) {
            stopRefreshing();
            return;
        }

        showLoadingMessage();

        MosaicsLoadTask loadTask = new MosaicsLoadTask(getActivity(), mosaicListener);
        loadTask.execute();
    }

    /**
     * Filtering runs only on submit; typing alone does not filter.
     */
    private void setupSearch(SearchView searchView) {
        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    if (getMosaicAdapter() != null) {
                        getMosaicAdapter().getFilter().filter(query);
                    }

                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
        }
    }

    /**
     * Sets the text the empty view shows and stops the spinner; does nothing once the activity is
     * gone.
     */
    private void showEmptyMessage() {
        if (!Utils.activityIsActive(getActivity())) { return; }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emptyView.setText(R.string.dashboard_empty_list);
                stopRefreshing();
            }
        });
    }

    private void showLoadingMessage() {
        if (!Utils.activityIsActive(getActivity())) { return; }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                emptyView.setText(R.string.wait_sync);
            }
        });
    }

    @Override
    public void onRefresh() {
        loadMosaics();
    }

    /**
     * The layout manager and adapter are set up only when the recycler has none. The user is read
     * before the first load and is sent with every opened mosaic.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        SentryLogger.addBreadcrumbWithDetail("MosaicFragment ", "created");

        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        swipeRefresh.setOnRefreshListener(this);

        if (recycler.getAdapter() == null) {
            RecyclerViewHelper.setupLinearLayoutManager(getActivity(), recycler, true, RecyclerView.VERTICAL, true);

            MosaicAdapter adapter = new MosaicAdapter(mosaics, new DeviceListCallback.ObjectCallback() {
                @Override
                public void onObject(Object object) {
                    if (!Utils.activityIsActive(getActivity())) { return; }

                    if (object != null && object instanceof DashboardSection) {
                        DashboardSection mosaic = (DashboardSection)object;

                        SentryLogger.addBreadcrumbWithDetail("MosaicFragment ", "open mosaic: " + mosaic.getName());

                        Intent intent = new Intent(getActivity(), MosaicActivity.class);
                        intent.putExtra("MOSAIC_ITEM", mosaic);
                        intent.putExtra("USER", user);
                        // The mosaic and user travel as extras, and the result comes back to the
                        // activity under request code 9002.
                        getActivity().startActivityForResult(intent, 9002);
                    }
                }
            });

            recycler.setAdapter(adapter);
        }

        user = UserService.getUser(getActivity());

        // The spinner is started here because loadMosaics itself only sets the waiting text.
        swipeRefresh.setRefreshing(true);
        loadMosaics();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The size check keeps getItem(0) from running on an empty menu.
        if (menu.size() > 0) {
            if (menu.getItem(0) != null) {
                SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.getItem(0));
                searchView.setMaxWidth(Integer.MAX_VALUE);
                setupSearch(searchView);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);

        recycler = view.findViewById(R.id.recycler_default);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        emptyView = view.findViewById(R.id.empty_view);

        // Registered with EmptyRecyclerView before any adapter is set, so the empty text is in
        // place from the first layout.
        recycler.setEmptyView(emptyView);

        return view;
    }

    @Override
    public void onDestroy() {
        SentryLogger.addBreadcrumbWithDetail("MosaicFragment ", "onDestroy");
        super.onDestroy();
    }

    /**
     * sections must not be null, since addAll throws on null. The list is replaced in place because
     * the adapter shares it.
     */
    public void showMosaics(ArrayList<DashboardSection> sections) {
        SentryLogger.addBreadcrumbWithDetail("MosaicFragment ", "show renderable");

        stopRefreshing();

        if (mosaics == null) {
            mosaics = new ArrayList<>();
        }

        if (!mosaics.isEmpty()) {
            mosaics.clear();
        }

        mosaics.addAll(sections);

        swipeRefresh.setVisibility(View.VISIBLE);
        recycler.setVisibility(View.VISIBLE);

        Utils.MyNotifyDataSetChanged(getActivity(), recycler);
        // Releases the click lock with 2000, where onEnd and onUnauthorized pass 1000.
        Utils.clickButtonReleased(2000, "MosaicFragment ");
    }

}
