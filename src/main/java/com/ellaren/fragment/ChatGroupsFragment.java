/*
 * Shows the user's chat groups in a swipe-to-refresh list and opens a conversation when a group is
 * tapped and passes a permission check. Groups come from the fragment arguments, from a server
 * load (LoadChatsTask), or from locally stored alerts (AlertService) when the in-memory list is
 * empty. All of them are copied into the groups list that the adapter was built on, so the list is
 * changed in place and the recycler is notified. Most UI work is gated by canShow, which needs
 * setActive(true) from the host and BaseActivity.isStarted. Unauthorized results from either task
 * go to handleUnauthorized, which tears the fragment down and reopens login.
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
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ellaren.core.view.Utils;
import com.ellaren.data.AlertService;
import com.ellaren.data.UserService;
import com.ellaren.model.ChatGroup;
import com.ellaren.model.User2;
import com.ellaren.presentation.listener.ChatGroupListener;
import com.ellaren.chat.listener.ChatsLoadCallback;
import com.ellaren.presentation.render.item.ChatGroupRenderer;
import com.ellaren.chat.task.CameraListManager;
import com.ellaren.chat.task.GroupPermissionTask;
import com.ellaren.chat.task.LoadChatsTask;
import com.ellaren.ui.activity.BaseActivity;
import com.ellaren.ui.activity.ChatConversationActivity;
import com.ellaren.ui.adapter.EmptyRecyclerView;
import com.ellaren.ui.adapter.FilterableAdapter;
import com.ellaren.ui.adapter.GroupAdapter;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.RecyclerViewHelper;
import com.ellaren.util.SentryLogger;
import com.ellaren.util.ViewHelper;
import com.solucoes.clean.R;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupsFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener,
                   ChatGroupListener {
    /**
     * View references bound in onCreateView. They are null before that, and stopRefreshing,
     * loadGroups and getGroupAdapter dereference them directly, so those must only run after view
     * creation.
     */
    EmptyRecyclerView groupList;
    SwipeRefreshLayout swipeRefresh;
    TextView emptyView;

    private AnalyticsTracker tracker;

    /**
     * Backing list for the GroupAdapter created in onActivityCreated. replaceGroups, refreshList
     * and the no-permission callback change its contents, then notify the recycler.
     */
    private ArrayList<ChatGroup> groups = new ArrayList<>();
    /**
     * Set only through setActive and cleared in onDestroy. While false, canShow fails, and item
     * clicks, refreshList and the loaded callback of loadChat do nothing.
     */
    private boolean active = false;

    protected int getLayoutId() {
        return R.layout.chat_list_fragment;
    }

    /**
     * Clicks are dropped when the activity is gone, the fragment cannot show, or BaseActivity
     * reports a recent click. A null item is logged as selected and then ignored.
     */
    @Override
    public void onItemClick(Object object, int position) {
        if (!Utils.activityIsActive(getActivity())
                || !canShow()) {
            return;
        }

        if (BaseActivity.blockMultipleClicks()) {
            return;
        }

        SentryLogger.addBreadcrumb("ChatFragment item group selected");

        if (object == null) {
            return;
        }

        loadChat((ChatGroup)object);
    }

    @Override
    public void onItemLongClick(Object object, int position) {

    }

    /**
     * Replaces the list contents on the UI thread, because the load callbacks may arrive off it.
     * The error path passes null, which leaves the list empty, so refreshList then falls back to
     * stored alerts and finally to the empty state.
     */
    private void replaceGroups(final List<ChatGroup> groups) {
        if (!Utils.activityIsActive(getActivity(), "ChatFragment")) { return; }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!ChatGroupsFragment.this.groups.isEmpty()) {
                    ChatGroupsFragment.this.groups.clear();
                }

                if (groups != null) {
                    ChatGroupsFragment.this.groups.addAll(groups);
                }

                refreshList();
            }
        });
    }

    /**
     * isAdded is checked again inside the runnable because the fragment may detach between posting
     * and running. The spinner is stopped, any selection cleared, and the no-groups text set on
     * the empty view registered in onActivityCreated.
     */
    private void showEmptyState() {
        if (!Utils.activityIsActive(getActivity())) { return; }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!ChatGroupsFragment.this.isAdded()) {
                    return;
                }

                stopRefreshing();
                clearSelection();

                swipeRefresh.setVisibility(View.VISIBLE);

                emptyView.setText(R.string.no_group_chat);

                SentryLogger.addBreadcrumb("ChatFragment not has group");
            }
        });
    }

    /**
     * GroupPermissionTask decides the outcome through its callbacks. Unauthorized logs the user
     * out. No permission drops the group from the stored alerts and from the visible list. Loaded
     * opens ChatConversationActivity with request code 1002.
     */
    private void loadChat(final ChatGroup group) {
        SentryLogger.addBreadcrumb("ChatFragment load chat id: "
                + (group != null ? group.getId() + " - " + group.getTitle() : "Group is null"));

        new GroupPermissionTask(getActivity(), group, new ChatsLoadCallback.ChatOpenCallback() {
            @Override
            public void onUnauthorized() {
                handleUnauthorized();
            }

            @Override
            public void onNoPermission(String error, final ChatGroup groupLoaded) {
                SentryLogger.addBreadcrumb("ChatFragment lost permission" + error);
                // An error that Utils classifies as unauthorized is treated as a lost session, not
                // as a lost permission for this one group.
                if (Utils.isUnauthorized(error)) {
                    handleUnauthorized();
                    return;
                }

                if (!Utils.activityIsActive(getActivity()) || !canShow()) { return; }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The group is removed from storage as well as from the in-memory list, so
                        // a later refreshList that refills an empty list from AlertService cannot
                        // bring it back.
                        AlertService.removeAlert(getActivity().getApplicationContext(), groupLoaded);
                        ChatGroupsFragment.this.groups.remove(groupLoaded);

                        // With id 0 refreshGroup always takes the notify branch, because its
                        // reload condition requires a nonzero id.
                        refreshGroup(0);

                        Toast.makeText(getContext(), getActivity().getResources()
                                .getString(R.string.not_chat_groups), Toast.LENGTH_SHORT).show();
                    }
                });

                // Clicks are blocked briefly after both the no-permission and the loaded outcomes,
                // so a second tap cannot start another check while the toast or the new screen
                // appears.
                BaseActivity.blockClicksFor(1000);
            }

            @Override
            public void onLoaded(ChatGroup groupLoaded) {
                if (!Utils.activityIsActive(getActivity()) || !canShow()) { return; }

                tracker.logTap("chatList_chat_tap");
                SentryLogger.addBreadcrumb("ChatFragment has permission to open, opening");

                Intent intent = new Intent(getActivity(), ChatConversationActivity.class);
                // The group returned by the task, not the tapped instance, is sent under
                // CHAT_GROUP.
                intent.putExtra("CHAT_GROUP", groupLoaded);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                getActivity().startActivityForResult(intent, 1002);

                BaseActivity.blockClicksFor(1000);

                refreshList();
            }
        }).execute();
    }

    /**
     * Filtering runs only on submit. onQueryTextChange returns false without filtering, so typing
     * alone leaves the list unchanged.
     */
    private void setupSearch(SearchView searchView) {
        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    if (getGroupAdapter() != null) {
                        getGroupAdapter().getFilter().filter(query);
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
     * Looks up the stored alert for groupId and reloads from the server only when that stored
     * entry has id 0. Example: refreshGroup(7) with a stored group whose getId() is 0 calls
     * loadGroups. If that group's id is 7, or nothing is stored, the recycler is only notified.
     */
    public void refreshGroup(final int groupId) {
        SentryLogger.addBreadcrumb("ChatFragment refreshrecycler");

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChatGroup group = AlertService.getAlertById(getActivity().getApplicationContext(), groupId);

                // Reload from the server when the stored group has no id
                if (groupId != 0 && group != null && group.getId() == 0) {
                    loadGroups();
                } else {
                    Utils.MyNotifyDataSetChanged(getActivity(), groupList);
                }
            }
        });
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        SentryLogger.addBreadcrumb("ChatFragment created");

        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            emptyView.setText(getActivity().getResources().getString(R.string.no_group_chat));
        }

        groupList.setEmptyView(emptyView);
        swipeRefresh.setOnRefreshListener(this);

        tracker = new AnalyticsTracker(getActivity());
        tracker.logAccess("chatList_access");

        setHasOptionsMenu(true);

        RecyclerViewHelper.setupLinearLayoutManager(getActivity(), groupList, true, RecyclerView.VERTICAL, true);
        swipeRefresh.setOnRefreshListener(this);

        // A HAS_GROUP_CAMERAS argument replaces the field's list. When the adapter is created
        // below, it wraps that passed-in list.
        Bundle args = getArguments();
        if (args != null) {
            args.getInt("ID_LOADING", 0);

            if (args.containsKey("HAS_GROUP_CAMERAS")) {
                groups = (ArrayList<ChatGroup>) args.getSerializable("HAS_GROUP_CAMERAS");
            }
        } else if(groups == null) {
            groups = new ArrayList<>();
        }

        // The adapter is created only when the recycler has none, so an adapter that is already
        // attached is kept.
        if (getGroupAdapter() == null) {
            GroupAdapter<ChatGroup> groupAdapter = new GroupAdapter<ChatGroup>(groups) {
                @Override
                public boolean matches(Object object, String query) {
                    // Matching is a substring test against the lowercased title; the query is used
                    // as given.
                    return ((ChatGroup)object).getTitle().toLowerCase().contains(query);
                }

                @Override
                public void onFiltered() {

                }
            };

            groupAdapter.setup(new lib.recycler.adapter.base.renderer.RendererFactory(new ChatGroupRenderer(this, new ViewHelper(getContext()).getScreenWidth())), LayoutInflater.from(getActivity()));
            groupList.setAdapter(groupAdapter);
        }

        User2 userLoaded = UserService.getUser(getActivity());

        if (userLoaded != null) {
            userLoaded.getRecordId();
        }

        // With exactly one preloaded group, that group is opened at once through the same gates as
        // a tap. With none, the groups are fetched from the server.
        if (groups.size() != 0) {
            if (groups.size() == 1) {
                onItemClick(groups.get(0), 0);
            }
            refreshList();
        } else {
            loadGroups();
        }

        // Paired with the unregister in onDestroy.
        CameraListManager.register(groupUpdateListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The first menu item's action view is cast to SearchView and widened to full width before
        // the submit listener is attached.
        if (menu.getItem(0) != null) {
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.getItem(0));
            searchView.setMaxWidth(Integer.MAX_VALUE);
            setupSearch(searchView);
        }
    }

    /**
     * CameraListManager calls this with a changed group id. The first group with that id is found,
     * and only its adapter row is notified; ids not in the list are ignored.
     */
    public CameraListManager.GroupUpdateListener groupUpdateListener = new CameraListManager.GroupUpdateListener() {
        @Override
        public void onGroupUpdated(final int groupId) {
            if (!Utils.activityIsActive(getActivity())) { return; }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Returns early when no GroupAdapter is attached yet or any more, as when an
                    // update arrives before setup or after teardown.
                    if (groupList == null || groupList.getAdapter() == null || !(groupList.getAdapter() instanceof GroupAdapter)) {
                        return;
                    }

                    ChatGroup filtered = null;
                    for (ChatGroup group : groups) {
                        if (group.getId() == groupId) {
                            filtered = group;
                            break;
                        }
                    }

                    if (filtered != null) {
                        GroupAdapter groupAdapter = (GroupAdapter) groupList.getAdapter();
                        int index = groupAdapter.getPosition(filtered);
                        Utils.MyNotifyDataItemChange(getActivity(), groupList, index);
                    }
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        SentryLogger.addBreadcrumb("ChatFragment onCreateView");

        groupList = view.findViewById(R.id.recycler_view_groups);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        emptyView = view.findViewById(R.id.empty_view);

        return view;
    }

    /**
     * Unregisters the update listener, pops one back-stack entry if there is any, releases the
     * adapter and marks the fragment inactive. handleUnauthorized also calls this directly, ahead
     * of the lifecycle.
     */
    @Override
    public void onDestroy() {
        SentryLogger.addBreadcrumb("ChatFragment destroyed");
        CameraListManager.unregister(groupUpdateListener);

        // Back-stack failures are logged and swallowed so the rest of the teardown still runs.
        try {
            if(getFragmentManager().getBackStackEntryCount() >= 1){
                getFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            SentryLogger.logError(e);
        }

        if (groupList != null) {
            if (groupList.getAdapter() != null && groupList.getAdapter() instanceof lib.recycler.adapter.base.adapter.BaseListAdapter) {
                ((lib.recycler.adapter.base.adapter.BaseListAdapter) groupList.getAdapter()).release();
            }
        }

        active = false;

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshList();
    }

    /**
     * A swipe always reloads from the server, never from stored alerts.
     */
    @Override
    public void onRefresh() {
        loadGroups();
    }

    public void clearSelection() {
        if (groupList != null && getGroupAdapter() != null && getGroupAdapter() instanceof GroupAdapter) {
            ((GroupAdapter)groupList.getAdapter()).clearSelection();
        }
    }

    public void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Returns null until an adapter has been set.
     */
    public FilterableAdapter getGroupAdapter() {
        return (GroupAdapter)groupList.getAdapter();
    }

    /**
     * Shows the spinner and the waiting text, then fetches from the server. Success and non-auth
     * errors both pass through replaceGroups; errors pass null.
     */
    public void loadGroups() {
        swipeRefresh.setRefreshing(true);
        emptyView.setText(R.string.wait_sync);

        new LoadChatsTask(getActivity(), new ChatsLoadCallback() {
            @Override
            public void onUnauthorized() {
                handleUnauthorized();
            }

            @Override
            public void onError(String error) {
                SentryLogger.addBreadcrumb("ChatFragment error loading groups chat");

                if (Utils.isUnauthorized(error)) {
                    handleUnauthorized();
                    return;
                }

                replaceGroups(null);
            }

            @Override
            public void onLoaded(List<ChatGroup> chatGroups) {
                if (!Utils.activityIsActive(getActivity())) { return; }
                SentryLogger.addBreadcrumb("ChatFragment loading groups chat");

                replaceGroups(chatGroups);
            }
        }).execute();
    }

    public boolean canShow() {
        return isActive() && BaseActivity.isStarted;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Stops the spinner, refills an empty in-memory list from stored alerts, then picks the empty
     * state or the list. Example: after a failed load the list is empty and AlertService returns
     * two stored groups, so both are copied in and the list is shown. If storage returns none or
     * null, showEmptyState runs.
     */
    public void refreshList() {
        if (!Utils.activityIsActive(getActivity()) || !canShow()) {
            return;
        }

        stopRefreshing();
        emptyView.setText(R.string.no_group_chat);

        if (groupList == null) {
            return;
        }

        if (getContext() != null) {
            if (groups.size() == 0) {
                List<ChatGroup> chatGroups = AlertService.getAlerts(getActivity());

                if (!groups.isEmpty()) {
                    groups.clear();
                }

                if (chatGroups != null) {
                    groups.addAll(chatGroups);
                }
            }
        }

        if (groups.isEmpty()) {
            showEmptyState();
            return;
        }

        SentryLogger.addBreadcrumb("ChatFragment show list groups");

        swipeRefresh.setVisibility(View.VISIBLE);
        Utils.MyNotifyDataSetChanged(getActivity(), groupList);
        groupList.setVisibility(View.VISIBLE);
    }

    /**
     * Tears down through onDestroy first. If the activity is still active afterwards, the host,
     * which must be a BaseActivity for the cast, reopens login.
     */
    public void handleUnauthorized() {
        onDestroy();
        if (!Utils.activityIsActive(getActivity(), "ChatFragment")) {
            return;
        }
        BaseActivity activity = (BaseActivity) getActivity();
        activity.reopenLogin();
    }
}
