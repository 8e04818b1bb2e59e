/*
 * Shows the user's recorded videos in a searchable, pull-to-refresh list, opens one in the
 * WatchMyVideos player on tap, and offers to delete it on long tap. Videos saved through
 * VideoService are shown at once in onActivityCreated. onResume and swipe-to-refresh both call
 * loadVideos, which starts videoLoader, and its results come back through loaderListener into
 * showVideos, showNoVideos or showLoadError. All of these write into the one videos list that the
 * VideoBigAdapter was built over and then notify the RecyclerView, so that list is changed in
 * place and never replaced. The loading flag stops a second load from starting before a callback
 * clears it.
 */
package com.ellaren.camera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ellaren.AppConfig;
import com.ellaren.core.view.Utils;
import com.ellaren.data.api.service.VideoLoader;
import com.ellaren.data.VideoService;
import com.ellaren.model.Video;
import com.ellaren.ui.activity.BaseActivity;
import com.ellaren.ui.activity.WatchMyVideos;
import com.ellaren.ui.adapter.EmptyRecyclerView;
import com.ellaren.ui.adapter.video.VideoBigAdapter;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.RecyclerViewHelper;
import com.ellaren.util.SentryLogger;
import com.ellaren.dialog.ConfirmationDialog;
import com.ellaren.chat.listener.ListCallback;
import com.ellaren.chat.listener.HolderListener;
import com.solucoes.clean.R;
import com.alvobex.controller.PlayerConfig;

import java.util.ArrayList;
import java.util.List;

public class MyVideosFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private EmptyRecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Videos of type AUTO_TIMELAPSE whose status is not 2. The list is rebuilt on each showVideos
     * and is null until showVideos first runs.
     */
    private ArrayList<Video> timelapseVideos;
    private VideoLoader videoLoader;
    private AnalyticsTracker tracker;
    /**
     * Set by loadVideos and cleared by the unauthorized, error, complete and items callbacks, but
     * only while the activity is active. If a callback returns early, the flag stays set and later
     * calls to loadVideos return at once.
     */
    private boolean loading = false;

    /**
     * Backing list shared with the adapter created in onActivityCreated. Using clear, addAll and
     * remove keeps that shared reference valid.
     */
    private ArrayList<Video> videos = new ArrayList<Video>();

    /**
     * Filtering runs only on submit, through the adapter's Filter, so typing alone changes
     * nothing. Returning false from both callbacks leaves the SearchView's own handling in place.
     */
    private void setupSearch(SearchView searchView) {
        if (searchView == null) return;
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (getAdapter() != null) {
                    getAdapter().getFilter().filter(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    /**
     * Receives videoLoader's outcomes. Every handler except onDeleted returns early when the
     * activity is no longer active.
     */
    private ListCallback loaderListener = new ListCallback() {
        @Override
        public void onUnauthorized() {
            if (!Utils.activityIsActive(getActivity())) return;
            loading = false;
            SentryLogger.addBreadcrumb("MyVideosFragment unauthorized");
            ((BaseActivity) getActivity()).reopenLogin();
        }

        @Override
        public void onError(Object errorMessage) {
            if (!Utils.activityIsActive(getActivity())) return;
            loading = false;
            showLoadError();
        }

        @Override
        public void onComplete() {
            if (!Utils.activityIsActive(getActivity())) return;
            loading = false;
        }

        // A deleted video is removed from the list shown and, when a context exists, from
        // local storage.
        @Override
        public void onDeleted(Video item) {
            videos.remove(item);
            // The player's list of daily timelapses must not offer it either.
            if (timelapseVideos != null) timelapseVideos.remove(item);
            if (getContext() != null)
                VideoService.removeVideo(getContext(), item);
            Utils.MyNotifyDataSetChanged(getActivity(), recyclerView);
        }

        @Override
        public void onItems(ArrayList<Video> items) {
            if (!Utils.activityIsActive(getActivity())) return;
            loading = false;
            // A null or empty result counts as no videos, so showNoVideos empties the list;
            // showVideos would instead have kept the old entries.
            if (items == null || items.isEmpty()) {
                showNoVideos();
            } else {
                showVideos(items);
            }
        }
    };

    /**
     * Row callbacks given to the adapter. Both use tracker without a null check, and tracker only
     * exists after onActivityCreated.
     */
    HolderListener.ItemListener itemListener = new HolderListener.ItemListener() {
        @Override
        public void onItemClick(Video video) {
            openVideo(video);
        }

        @Override
        public void onItemLongClick(final Video video, boolean confirm) {
            if (video == null) return;
            if (!Utils.activityIsActive(getActivity())) return;

            tracker.logTap("recList_delete_tap");

            // Deletion needs confirmation. Confirming only hands the video to videoLoader; the
            // lists themselves are changed in loaderListener.onDeleted, not here.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            ConfirmationDialog confirmationDialog = new ConfirmationDialog();
            confirmationDialog.setMessage("Confirma exclusão?");
            confirmationDialog.setListener(new ConfirmationDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    videoLoader.deleteVideo(video);
                }
            });
            confirmationDialog.show(fm, ConfirmationDialog.class.getName());
        }
    };

    /**
     * A null video is still opened: the breadcrumb logs zeros for id, start and finish, and the
     * intent carries a null video extra.
     */
    public void openVideo(Video video) {
        if (!Utils.activityIsActive(getActivity())) return;
        if (BaseActivity.blockMultipleClicks()) return;

        int videoMinutes = 0;
        long timeStart = 0;
        long timeEnd = 0;

        if (video != null) {
            videoMinutes = video.getId();
            timeStart = video.getStart();
            timeEnd = video.getFinish();
        }
        SentryLogger.addBreadcrumb("MyVideosFragmentOpen video minutes: " + videoMinutes + ", time start: " + timeStart + ", time end: " + timeEnd);
        tracker.logTap("recList_record_tap");

        Intent intent = new Intent(getActivity(), WatchMyVideos.class);
        intent.putExtra("video", video);

        // Only a timelapse video is sent with timelapseVideos as the listTimelapse extra; other
        // types are opened with the video alone.
        if (video != null && video.getTypeVideo().equals(PlayerConfig.VideoType.AUTO_TIMELAPSE.toString())) {
            intent.putExtra("listTimelapse", timelapseVideos);
            tracker.logTap("rec_timelapse_tap");
        }

        // The player is launched from the activity with request code 0, so any result goes to the
        // activity's onActivityResult; this fragment defines none.
        getActivity().startActivityForResult(intent, 0);

        BaseActivity.blockClicksFor(2000);
    }

    /**
     * Posts the list update to the UI thread, so loader callbacks on other threads can call it. A
     * null or empty newVideos leaves the current list untouched. If that list is also empty, only
     * the empty text is set; otherwise the adapter is notified and the list is made visible.
     */
    public void showVideos(final ArrayList<Video> newVideos) {
        if (!Utils.activityIsActive(getActivity())) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SentryLogger.logBreadcrumbOnly("CameraFragment ShowVideos");
                if (!isAdded()) return;

                stopRefreshing();

                if (newVideos != null && newVideos.size() > 0) {
                    videos.clear();
                    videos.addAll(newVideos);
                }

                if (videos.size() == 0) {
                    emptyView.setText(R.string.none_my_videos);
                } else {
                    Utils.MyNotifyDataSetChanged(getActivity(), recyclerView);
                    refreshLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Rebuilt from the videos field on the calling thread, right after the update is posted.
        // For example, with three videos of which two are AUTO_TIMELAPSE and one of those has
        // status 2, timelapseVideos ends up with one entry.
        timelapseVideos = new ArrayList<>();
        for (Video video : videos) {
            if (video.getTypeVideo().equals(PlayerConfig.VideoType.AUTO_TIMELAPSE.toString()) && video.getStatus() != 2) {
                timelapseVideos.add(video);
            }
        }
    }

    public VideoBigAdapter getAdapter() {
        return (VideoBigAdapter) recyclerView.getAdapter();
    }

    @Override
    public void onRefresh() {
        loadVideos();
    }

    /**
     * Sets up things.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tracker = new AnalyticsTracker(getActivity());
        RecyclerViewHelper.createLinearLayoutManagerWithDivider(getActivity(), recyclerView, true);
        setHasOptionsMenu(true);

        // Must exist before onResume calls loadVideos, which uses it without a null check.
        videoLoader = new VideoLoader(getActivity(), loaderListener);

        if (getContext() != null) {
            // This local shadows the videos field; showVideos copies its items into the field. The
            // cast assumes VideoService returns an ArrayList and throws ClassCastException
            // otherwise.
            List<Video> videos = VideoService.getVideos(getContext());
            if (videos != null && !videos.isEmpty())
                showVideos((ArrayList<Video>) videos);
        }

        // The adapter is created only when the RecyclerView has none yet. It is built over the
        // same videos list the cached items were just copied into, so they appear straight away.
        if (getAdapter() == null)
        {
            VideoBigAdapter adapter = new VideoBigAdapter(videos, ((BaseActivity) getActivity()).getScreenWidth(), AppConfig.with(getActivity()), itemListener);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SentryLogger.addBreadcrumb("MyVideosFragment created");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem item = menu.getItem(0);
        if (item != null) {
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.getItem(0));
            // necessary to display search with full width
            searchView.setMaxWidth(Integer.MAX_VALUE);
            // hooking up search
            setupSearch(searchView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_videos, container, false);
        refreshLayout = view.findViewById(R.id.swipe_refresh);
        recyclerView = view.findViewById(R.id.recycler_view_my_videos);
        emptyView = view.findViewById(R.id.empty_view);
        recyclerView.setEmptyView(emptyView);
        return view;
    }

    @Override
    public void onDestroy() {
        SentryLogger.addBreadcrumb("MyVideosFragment destroyed");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        SentryLogger.addBreadcrumb("MyVideosFragment resumed");
        super.onResume();
        // Every resume starts a load, including a return from the player; the loading flag keeps
        // these loads from overlapping.
        loadVideos();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Clears nothing until an adapter is set.
     */
    public void clearVideos() {
        if (recyclerView == null) {
            return;
        }
        if (getAdapter() != null) {
            videos.clear();
            Utils.MyNotifyDataSetChanged(getActivity(), recyclerView);
        }
    }

    public void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    public void loadVideos() {
        SentryLogger.logBreadcrumbOnly("get videos");

        // While a load is running this returns at once, without touching the spinner or the empty
        // text.
        if (loading) return;
        // The waiting text replaces the empty text only when nothing is listed yet.
        if (videos.size() == 0)
            emptyView.setText(R.string.wait_sync);

        loading = true;
        refreshLayout.setVisibility(View.VISIBLE);
        refreshLayout.setRefreshing(true);
        videoLoader.load();
    }

    /**
     * Unlike showVideos given an empty list, this empties the shared list, so old rows disappear.
     */
    public void showNoVideos() {
        if (!Utils.activityIsActive(getActivity())) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                stopRefreshing();
                clearVideos();
                refreshLayout.setVisibility(View.VISIBLE);
                emptyView.setText(R.string.none_my_videos);
                SentryLogger.addBreadcrumb("MyVideosFragment not has video");
            }
        });
    }

    public void showLoadError() {
        SentryLogger.logBreadcrumbOnly("showError");

        if (!Utils.activityIsActive(getActivity())) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SentryLogger.logBreadcrumbOnly("showError");

                if (!isAdded()) return;

                // Rows already listed stay on screen after a failed load; the empty text is set
                // only when there are none.
                if (videos.size() == 0) {
                    emptyView.setText(R.string.none_my_videos);
                }
                stopRefreshing();
                ((BaseActivity) getActivity()).showSyncMessage();
            }
        });
    }
}
