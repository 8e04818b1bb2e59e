/*
 * Lists the users a camera is shared with, and lets the owner add or remove users and switch chat
 * on or off for the camera. onCreate reads the camera id from the intent extras, wires the views
 * and starts the first load. ShareService answers loads, removals and chat changes through the
 * single shareListener. That listener updates the users list, the adapter and the chat switch. The
 * users list is also edited by the dialog classes in this package, and the chat switch is turned
 * on only while the list is non-empty. A click guard from the base class stops overlapping
 * requests; the callbacks release it with resetClickGuardDelayed.
 */
package com.ellaren.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ellaren.api.ShareService;
import com.ellaren.chat.listener.ShareListener;
import com.ellaren.core.view.Utils;
import com.ellaren.data.WhiteLabelService;
import com.ellaren.model.Choice;
import com.ellaren.ui.adapter.EmptyRecyclerView;
import com.ellaren.ui.adapter.ShareUserAdapter;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.RecyclerViewHelper;
import com.ellaren.util.SentryLogger;
import com.ellaren.util.ViewHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solucoes.clean.R;

import java.util.ArrayList;

public class SharedCameraActivity extends WhitelabelActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Read from the "id_camera" extra, and 0 when that extra is missing. It is sent with every
     * ShareService call.
     */
    int cameraId;
    ShareService shareService;
    AnalyticsTracker analytics;
    private ShareUserAdapter adapter;
    EmptyRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private FloatingActionButton addButton;
    private SwitchCompat chatSwitch;
    private RelativeLayout chatLayout;
    /**
     * The same list object is passed to ShareUserAdapter and edited in place by this activity and
     * by ShareRequestCallback. Each change is followed by a notify call on the recycler view.
     */
    ArrayList<Choice> users = new ArrayList<>();

    private void setupAddButton() {
        addButton.setOnClickListener(new ShareButtonClickListener(this));
    }

    /**
     * Posted to the UI thread so that ShareService callbacks can call it. When the caller is
     * already on the UI thread, as in showUsers, runOnUiThread runs it at once.
     */
    final void stopRefreshing() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Every error reply stops the spinner and releases the click guard after 1000 ms. The two chat
     * replies release it after 2000 ms. View work is posted to the UI thread, except the list edit
     * in onShareRemoved, which runs on the calling thread.
     */
    public ShareListener shareListener = new ShareListener() {
        @Override
        public void onUnauthorized() {
            resetClickGuardDelayed(1000);
            stopRefreshing();
            reopenLogin();
        }

        @Override
        public void onNoPermission() {
            resetClickGuardDelayed(1000);
            stopRefreshing();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SentryLogger.addBreadcrumbWithDetail(SharedCameraActivity.class.getSimpleName(), "not has permission");
                    Toast.makeText(SharedCameraActivity.this, R.string.not_has_permission, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onLoadError() {
            resetClickGuardDelayed(1000);
            stopRefreshing();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SharedCameraActivity.this, R.string.connection_error_simple, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onShareRemoved(final Choice choice) {
            resetClickGuardDelayed(1000);
            stopRefreshing();
            // The index is taken before removal so the adapter can be told which row left. If the
            // choice is not in the list, indexOf gives -1 and remove changes nothing.
            int index = users.indexOf(choice);
            users.remove(choice);
            // Removing the last user leaves size 0, so the chat switch becomes disabled and
            // unclickable.
            setChatClickable(users.size() != 0);
            setChatEnabled(users.size() != 0);
            Utils.MyNotifyDataItemRemoved(SharedCameraActivity.this, recyclerView, index);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SharedCameraActivity.this, getString(R.string.shared_removed, choice.getLabel()), Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onUsersLoaded(final ArrayList<Choice> loadedUsers, final boolean enabled) {
            resetClickGuardDelayed(1000);
            // showUsers touches views and the list directly, so it is posted to the UI thread
            // instead of running on the callback's thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showUsers(loadedUsers, enabled);
                }
            });
        }

        @Override
        public void onChatUpdated(final boolean enabled) {
            resetClickGuardDelayed(2000);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setChatChecked(enabled);
                }
            });
        }

        // A failed update is handled like a success: the state the service reports is applied to
        // the switch. The switch was disabled on tap and comes back through the delayed thread in
        // setChatChecked.
        @Override
        public void onChatUpdateFailed(final boolean enabled) {
            resetClickGuardDelayed(2000);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setChatChecked(enabled);
                }
            });
        }
    };

    private void showUsers(ArrayList<Choice> loadedUsers, boolean enabled) {
        stopRefreshing();
        // The list is cleared and refilled rather than replaced, so the adapter keeps working on
        // the same object.
        if (!users.isEmpty()) {
            users.clear();
        }

        // The white-label setting is checked again on every load, so the chat row can appear or
        // hide after a refresh.
        if (WhiteLabelService.isChatEnabled(this)) {
            chatLayout.setVisibility(View.VISIBLE);
        } else {
            chatLayout.setVisibility(View.GONE);
        }
        // setChatChecked also starts a thread that re-enables the switch after about 2 s, while
        // users still share the camera, as checked below.
        setChatChecked(enabled);
        users.addAll(loadedUsers);
        // Both flags follow the new count. For example, 0 loaded users leaves the switch disabled
        // and unclickable, and any number above 0 turns it on.
        setChatClickable(users.size() !=  0);
        setChatEnabled(users.size() !=  0);
        Utils.MyNotifyDataSetChanged(this, recyclerView);
    }

    /**
     * fromStart shows the spinner by hand, because a swipe already shows it itself. If the click
     * guard is taken, the load is skipped and the spinner a swipe showed is stopped.
     */
    private void loadUsers(boolean fromStart) {
        if (tryAcquireClick()) {
            stopRefreshing();
            return;
        }

        if (fromStart) {
            refreshLayout.setRefreshing(true);
        }
        SentryLogger.addBreadcrumbWithDetail("SharedCameraActivity", "refreshUsers");
        // The reply arrives in shareListener, as onUsersLoaded on success or as one of the error
        // callbacks.
        shareService.loadShareUsers(cameraId, shareListener);
    }

    /**
     * Posted to the UI thread because its callers include ShareService callbacks and the
     * background thread started by setChatChecked.
     */
    final void setChatClickable(final boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatSwitch.setClickable(enabled);
            }
        });
    }

    final void setChatEnabled(final boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatSwitch.setEnabled(enabled);
            }
        });
    }

    /**
     * Sets the switch state at once. A background thread then makes it enabled and clickable after
     * roughly 2 seconds, if users still share the camera.
     */
    private void setChatChecked(boolean enabled) {
        chatSwitch.setChecked(enabled);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // wait() needs the monitor of the object it is called on, here the anonymous
                    // Runnable, so the synchronized block is required. No other code can reach
                    // that object to notify it, so the wait normally lasts the full 2000 ms.
                    synchronized (this) {
                        this.wait(2000);
                        setChatEnabled(users.size() != 0);
                        setChatClickable(users.size() != 0);
                    }
                } catch (Exception e) {
                    SentryLogger.logError(e);
                }
            }
        }).start();
    }

    /**
     * A swipe calls this and passes false, because the swipe has already shown the spinner.
     */
    @Override
    public void onRefresh() {
        loadUsers(false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through the normal back handling instead of a parent activity.
        // Returning true marks the event as handled.
        super.onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_shared_camera);
        SentryLogger.addBreadcrumbWithDetail(SharedCameraActivity.class.getSimpleName(), "created");

        Bundle extras = getIntent().getExtras();
        // Without extras there is no camera id, so the screen closes at once. No view, service or
        // listener is set up in that case.
        if (extras == null) {
            finish();
        }
        else {
            analytics = new AnalyticsTracker(this);
            analytics.logAccess("camShare_access");

            shareService = new ShareService(this);
            cameraId = extras.getInt("id_camera", 0);
            addButton = findViewById(R.id.fab_shared_camera);
            recyclerView = findViewById(R.id.recycler_view_shared);
            refreshLayout = findViewById(R.id.swipe_refresh);
            chatSwitch = findViewById(R.id.switch_chat);
            chatLayout = findViewById(R.id.layout_enable_chat);
            RecyclerViewHelper.createLinearLayoutManagerWithDivider(this, recyclerView, false);
            recyclerView.setEmptyView(findViewById(R.id.empty_view));
            refreshLayout.setOnRefreshListener(this);
            adapter = new ShareUserAdapter(users, new ShareListener.UserActionListener() {

                @Override
                public void onRemoveClick(final Choice choice) {
                    //REMOVE A SHARED USER

                    analytics.logTap("camShare_delete_tap");
                    // Removal asks for confirmation first. Only OK sends removeShare, and its
                    // reply arrives in shareListener.onShareRemoved. Cancel simply closes the
                    // dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SharedCameraActivity.this);
                    builder.setTitle(R.string.delete);
                    builder.setMessage(getResources().getString(R.string.remove_share_user, choice.getLabel()));
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            shareService.removeShare(cameraId, choice, shareListener);
                        }
                    });
                    builder.show();
                }
            });
            recyclerView.setAdapter(adapter);
            refreshLayout.setVisibility(View.VISIBLE);
            setupAddButton();
            setTitleResource(R.string.share);
            loadUsers(true);

            ViewHelper.setStatusBarColorToned(this, WhiteLabelService.getWhiteLabel(this));

            chatSwitch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The switch stays disabled and unclickable until a chat callback answers, so
                    // the state cannot be toggled twice in flight. A tap the guard drops is undone,
                    // since the switch has already toggled.
                    if (tryAcquireClick()) {
                        chatSwitch.setChecked(!chatSwitch.isChecked());
                        return;
                    }

                    // The switch is locked before the request is sent. After a chat reply,
                    // setChatChecked unlocks it once its 2 s wait ends.
                    setChatEnabled(false);
                    setChatClickable(false);

                    analytics.logTap("camShare_chat_switch");
                    // isChecked() is read after the tap has already toggled the switch, so it is
                    // the state being requested.
                    shareService.setChatEnabled (
                            cameraId,
                            chatSwitch.isChecked(),
                            shareListener);
                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        SentryLogger.addBreadcrumbWithDetail(SharedCameraActivity.class.getSimpleName(), "destroyed");

        super.onDestroy();
    }
}
