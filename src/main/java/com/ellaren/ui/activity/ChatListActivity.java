/*
 * Shows the chat groups for the camera id given in the extras, in a swipe-to-refresh list. For
 * cameraId 0, the list is first filled from AlertService's cache; it is then always replaced by
 * the reply from LoadChatsTask. Every load, and every onResume, fills each group's unread count
 * and last message from that group's own shared preferences. Selecting a group runs
 * GroupPermissionTask before ChatConversationActivity opens, and a group without permission is
 * dropped from both the list and the cache.
 */
package com.ellaren.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ellaren.EllarenApplication;
import com.ellaren.chat.listener.ChatSelectListener;
import com.ellaren.chat.listener.ChatsLoadCallback;
import com.ellaren.chat.task.GroupPermissionTask;
import com.ellaren.chat.task.LoadChatsTask;
import com.ellaren.core.view.Utils;
import com.ellaren.data.AlertService;
import com.ellaren.data.WhiteLabelService;
import com.ellaren.model.ChatGroup;
import com.ellaren.ui.adapter.ChatListAdapter;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.SentryLogger;
import com.ellaren.util.ViewHelper;
import com.solucoes.clean.R;

import java.util.ArrayList;
import java.util.List;

public class ChatListActivity extends WhitelabelActivity {

    /**
     * Stays 0 when the CAMERA_ID extra is missing; 0 is also the value that makes setupList show
     * the cached list before the server reply.
     */
    private int cameraId;
    private String cameraTitle;
    /**
     * This single list instance is handed to the adapter, so loads clear and refill it in place
     * rather than replacing it.
     */
    private List<ChatGroup> groups = new ArrayList<ChatGroup>();
    private ChatListAdapter adapter;
    private RecyclerView groupsList;
    private TextView emptyView;
    private SwipeRefreshLayout swipeRefresh;
    private AnalyticsTracker analytics;
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            SentryLogger.addBreadcrumb("CHAT_LIST_ACTIVITY swipe refreshing");
            loadChatsFromServer();
        }
    };

    private ChatSelectListener chatSelectListener = new ChatSelectListener() {
        @Override
        public void onChatSelected(int position) {
            SentryLogger.addBreadcrumb("CHAT_LIST_ACTIVITY chat selected");
            // A true result from tryAcquireClick drops the tap. openChat resets the guard only in
            // onLoaded and in onNoPermission for messages other than unauthorized.
            if (tryAcquireClick()) {
                return;
            }
            openChat(groups.get(position));
        }
    };

    private void setupList() {
        SentryLogger.addBreadcrumb("CHAT_LIST_ACTIVITY initialize, cameraid " + cameraId);

        // Set has fixed size parameter.
        groupsList.setHasFixedSize(true);

        // Set a list layout manager.
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(this);
        groupsList.setLayoutManager(linearLayoutManager);

        // Create and set list adapter.
        adapter = new ChatListAdapter(groups, chatSelectListener);
        groupsList.setAdapter(adapter);

        if (cameraId == 0) {
            // Load groups from local database and notify the adapter.
            loadChatsFromDb();
        }

        // Load from server; unread counts are filled from shared preferences.
        loadChatsFromServer();
    }

    /**
     * Loads groups from local database and notifies the adapter.
     */
    private void loadChatsFromDb() {
        SentryLogger.addBreadcrumb("CHAT_LIST_ACTIVITY load chats from db");
        // A null or empty cache leaves the list as it is, so an empty cache never wipes shown
        // groups.
        List<ChatGroup> cached = AlertService.getAlerts(getApplicationContext());
        if (cached != null && cached.size() > 0) {
            groups.clear();
            groups.addAll(cached);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads chats from the server.
     */
    private void loadChatsFromServer() {
        SentryLogger.addBreadcrumb("CHAT_LIST_ACTIVITY load chats from server");
        // While loading, the empty view shows the wait text and the spinner runs; onLoaded and
        // onError both stop the spinner and switch the text.
        emptyView.setText(R.string.wait_sync);
        swipeRefresh.setRefreshing(true);
        new LoadChatsTask(this, new ChatsLoadCallback() {
            @Override
            public void onLoaded(List<ChatGroup> groupList) {
                SentryLogger.addBreadcrumb("CHAT_LIST_ACTIVITY loaded groups");
                // Counts are filled into the received groups before they are copied into the
                // shared list, so the adapter is notified only once, with complete rows.
                for (ChatGroup group : groupList) {
                    loadUnreadCounts(ChatListActivity.this, group);
                }
                if (!groups.isEmpty()) {
                    groups.clear();
                }
                groups.addAll(groupList);
                swipeRefresh.setRefreshing(false);
                adapter.notifyDataSetChanged();

                emptyView.setText(R.string.no_group_chat);
                emptyView.setVisibility(groupList.isEmpty() ? View.VISIBLE : View.GONE);
                // With exactly one group, that chat is opened straight away, still going through
                // the permission check in openChat.
                if (groupList.size() == 1) {
                    openChat(groupList.get(0));
                }
            }

            @Override
            public void onError(String message) {
                SentryLogger.addBreadcrumb("CHAT_LIST_ACTIVITY failed to load groups, message: " + message);
                swipeRefresh.setRefreshing(false);
                emptyView.setText(R.string.no_group_chat);
                Toast.makeText(ChatListActivity.this, R.string.error_title, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUnauthorized() {
                reopenLogin();
            }
        }).execute(cameraId, cameraTitle);
    }

    private void openChat(final ChatGroup group) {
        SentryLogger.addBreadcrumb("CHAT_LIST_ACTIVITY open chat");
        new GroupPermissionTask(this, group, new ChatsLoadCallback.ChatOpenCallback() {
            @Override
            public void onLoaded(ChatGroup group) {
                SentryLogger.addBreadcrumb("CHAT_LIST_ACTIVITY has permission to open, opening");
                analytics.logAccess("chatList_chat_tap");
                resetClickGuard();
                Intent intent = new Intent(ChatListActivity.this, ChatConversationActivity.class);
                intent.putExtra("CHAT_GROUP", group);
                startActivityForResult(intent, 1001);
            }

            @Override
            public void onNoPermission(String message, ChatGroup group) {
                SentryLogger.addBreadcrumb("CHAT_LIST_ACTIVITY does not has permission");
                // An unauthorized message returns at once, leaving the list, the cache and the
                // click guard unchanged.
                if (message.equals("unauthorized")) return;
                resetClickGuard();
                // The group is located with indexOf. A result of -1 means it is no longer in the
                // list, so only the cache removal and the toast run.
                int pos = groups.indexOf(group);
                if (pos >= 0) {
                    groups.remove(pos);
                    Utils.MyNotifyDataItemRemoved(ChatListActivity.this, groupsList, pos);
                }
                AlertService.removeAlert(getApplicationContext(), group);
                Toast.makeText(ChatListActivity.this, R.string.not_chat_groups, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUnauthorized() {
                reopenLogin();
            }
        }).execute();
    }

    /**
     * Each group's counters live in a preferences file named after its id. The unread count is
     * shown as two characters or +99: 7 gives "07", 42 gives "42", 150 gives "+99". A stored count
     * of 0 or less leaves the group's current value untouched, while a missing key sets it to
     * null. The last message follows the same rule, where a missing key sets null.
     */
    public static void loadUnreadCounts(Context context, ChatGroup group) {
        SharedPreferences prefs = context.getSharedPreferences(String.valueOf(group.getId()), Context.MODE_PRIVATE);
        if (prefs.contains(EllarenApplication.MESSAGES_COUNT)) {
            int unread = prefs.getInt(EllarenApplication.MESSAGES_COUNT, 0);
            if (unread > 0) {
                if (unread < 100) {
                    if (unread < 10) {
                        group.setMessageCount("0" + String.valueOf(unread));
                    } else {
                        group.setMessageCount(String.valueOf(unread));
                    }
                } else {
                    group.setMessageCount("+99");
                }
            }
        } else {
            group.setMessageCount(null);
        }
        if (prefs.contains(EllarenApplication.LAST_MESSAGE)) {
            group.setLastMessage(prefs.getString(EllarenApplication.LAST_MESSAGE, ""));
        } else {
            group.setLastMessage(null);
        }
    }

    /**
     * Called from onResume to pick up counts changed while another screen was in front.
     */
    private void refreshUnreadCounts(List<ChatGroup> groups) {
        for (ChatGroup group : groups) {
            loadUnreadCounts(ChatListActivity.this, group);
        }
    }

    private void setupToolbar() {
        SentryLogger.addBreadcrumb("CHAT_LIST_ACTIVITY creating toolbar");
        // Uses the camera title when one was passed and is non-empty, otherwise the generic groups
        // title.
        if (cameraTitle != null && cameraTitle.length() > 0) {
            setTitleText(cameraTitle);
        } else {
            setTitleResource(R.string.my_groups);
        }
    }

    /**
     * The toolbar's up arrow runs the default back handling and reports the event as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);

        ViewHelper.setStatusBarColorToned(this, WhiteLabelService.getWhiteLabel(this));

        SentryLogger.addBreadcrumb("CHAT_LIST_ACTIVITY started");

        // Without extras, the screen closes before analytics, views or the adapter are created.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }
        analytics = new AnalyticsTracker(this);
        analytics.logAccess("chatList_access");
        // When a key is missing, the field keeps its current value (0 or null).
        cameraId = bundle.getInt("CAMERA_ID", cameraId);
        cameraTitle = bundle.getString("CAMERA_TITLE", cameraTitle);
        groupsList = findViewById(R.id.recycler_view_groups);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        emptyView = findViewById(R.id.no_groups_found);
        swipeRefresh.setOnRefreshListener(refreshListener);
        setupToolbar();
        setupList();

        // Orientation is locked to portrait only below API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stored counts may have changed while a conversation was open, so they are re-read; this
        // is skipped while the adapter has no rows.
        if (adapter.getItemCount() > 0) {
            refreshUnreadCounts(groups);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
