/*
 * Shows one chat group's messages live from the Firestore "messages" collection and lets the user
 * send new ones. onCreate gets the group in one of two ways: from a serialized CHAT_GROUP extra,
 * in which case it calls initializeChat directly, or from id and title extras that
 * GroupPermissionTask checks first, with its onLoaded callback calling initializeChat.
 * initializeChat sets up the list and starts a five-second connectivity timer that adds or removes
 * the snapshot listener as the network changes. The snapshot handler fills chatMessages and
 * matches the user's own pending messages by timestamp. Outgoing messages are appended locally,
 * sent through SendMessageTask, marked ERROR on failure, and retried after the next snapshot or on
 * tap. onDestroy stops the timer and removes the listener.
 */
package com.ellaren.ui.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.service.notification.StatusBarNotification;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellaren.EllarenApplication;
import com.ellaren.chat.listener.ChatsLoadCallback;
import com.ellaren.chat.listener.ConnectionListener;
import com.ellaren.chat.listener.ConversationListener;
import com.ellaren.chat.task.CameraListManager;
import com.ellaren.chat.task.GroupPermissionTask;
import com.ellaren.chat.task.SendMessageTask;
import com.ellaren.core.view.Utils;
import com.ellaren.model.ChatGroup;
import com.ellaren.model.ChatMessage;
import com.ellaren.model.ChatReceiver;
import com.ellaren.model.User2;
import com.ellaren.data.UserService;
import com.ellaren.data.WhiteLabelService;
import com.ellaren.ui.adapter.ChatMessageAdapter;
import com.ellaren.ui.adapter.ReceiverListAdapter;
import com.ellaren.util.AnalyticsTracker;
import com.ellaren.util.DialogFactory;
import com.ellaren.util.NetworkUtils;
import com.ellaren.util.RecyclerViewHelper;
import com.ellaren.util.SentryLogger;
import com.ellaren.util.ViewHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.messaging.RemoteMessage;
import com.solucoes.clean.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChatConversationActivity extends ToolbarActivity {
    // Basic
    private ChatGroup chatGroup;
    /**
     * Stays null only if FirebaseFirestore.getInstance throws, and initializeChat then finishes
     * the activity, so every later use can assume it is set.
     */
    private FirebaseFirestore firestore = null;
    /**
     * Read in onCreate before anything else. Its id tells own messages from others in the snapshot
     * handler and is passed to each ChatMessage built there.
     */
    private User2 currentUser;
    // Controls
    private boolean exitRequested = false;
    /**
     * Rows shown by messageAdapter, in the query's timestamp order with locally sent messages
     * appended. It is cleared whenever a new snapshot listener is added and in onDestroy.
     */
    private List<ChatMessage> chatMessages = new ArrayList<>();
    // Objects
    private CameraListManager chatStatus;
    /**
     * Created in onCreate and used for tap and access events.
     */
    private AnalyticsTracker analytics;
    /**
     * Per-group file named after the group id, opened in initializeChat. saveLastMessage writes to
     * it after every snapshot, so it must be set before the listener is added.
     */
    private SharedPreferences preferences;
    /**
     * Non-null while a watcher runs; startConnectionWatcher and stopConnectionWatcher keep at most
     * one.
     */
    private Timer connectionTimer;

    /**
     * Set when a snapshot listener is registered and nulled when it is removed.
     * addFirestoreListener returns early while it is set, which keeps the screen to a single
     * listener.
     */
    private ListenerRegistration messagesListener;

    /**
     * A message whose send failed, or one whose automatic retry was dropped by the click guard.
     * The next delivered snapshot resends it and clears the field.
     */
    private ChatMessage failedMessage;

    /**
     * Written in initializeChat and on the timer thread. Read by the send and retry click handlers
     * and by the timer to detect a change.
     */
    private boolean isOnline;

    /**
     * Returns the push data value for key, or an empty string when the key is absent, so callers
     * test isEmpty instead of null.
     */
    private String getMessageValue(RemoteMessage remoteMessage, String key) {
        return remoteMessage.getData().containsKey(key) ? remoteMessage.getData().get(key) : "";
    }

    /**
     * Hides the soft keyboard 100 ms later through a Handler on the calling thread, which here is
     * the UI thread. A null view or a missing input service does nothing.
     */
    private void hideKeyboard(View view) {
        SentryLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY hide keyboard");

        if (view != null) {
            final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }, 100);
            }
        }
    }

    /**
     * Runs once the group is known, from onCreate or after the permission check. If Firestore
     * cannot be obtained, it shows an error and finishes. Otherwise it builds the list, clears the
     * stored count, starts the connection watcher and registers the connection listener. The
     * snapshot listener is not added here. It is added later, either by the watcher on an
     * offline-to-online change or by the connection listener when it reports connected.
     */
    private void initializeChat() {
        // chatGroup must already be set, since matching notification tags use its id.
        removeGroupNotifications();

        setupToolbar();
        SentryLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY initialize group id" + chatGroup.getId());
        try {
            // If the default app cannot be obtained, the exception is only logged. The code
            // carries on to FirebaseFirestore.getInstance, and a failure there is what stops the
            // screen.
            if (FirebaseApp.getInstance() == null) {
                FirebaseApp.initializeApp(this);
            }
        } catch (IllegalStateException e) {
            SentryLogger.logErrorWithMessage(e, "CHAT_CONVERSATION_ACTIVITY");
        }

        try {
            firestore = FirebaseFirestore.getInstance();
        } catch (Exception e) {
            SentryLogger.logErrorWithMessage(e, "CHAT_CONVERSATION_ACTIVITY");
        }

        if (firestore == null) {
            Toast.makeText(this, R.string.error_title, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Baseline for the watcher, which acts only when a later check differs from this value;
        // for example a first check of true against a baseline of true does nothing.
        isOnline = NetworkUtils.isOnline(this);

        // Layout
        messageInput.requestFocus();
        hideKeyboard(messageInput);

        RecyclerViewHelper.createLinearLayoutManagerWithDivider(this, messageList, false);

        // messageClickListener reports taps and long taps back to this activity by adapter
        // position.
        messageAdapter = new ChatMessageAdapter(chatMessages, messageClickListener);
        messageList.setHasFixedSize(true);
        messageList.setAdapter(messageAdapter);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        messageList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A shrinking bottom edge, as when the keyboard opens, scrolls to the last row 50
                // ms later so the newest message stays visible. For example, bottom going from
                // 1200 to 700 triggers it, while growing back does not.
                if (bottom < oldBottom) {
                    messageList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(messageAdapter != null && messageAdapter.getItemCount() > 0) {
                                messageList.scrollToPosition(messageAdapter.getItemCount() - 1);
                            }
                        }
                    }, 50);
                }
            }
        });

        // Values
        preferences = getSharedPreferences(String.valueOf(chatGroup.getId()), Context.MODE_PRIVATE);
        // MESSAGES_COUNT is removed when the chat opens, and saveLastMessage removes it again
        // after every snapshot.
        if (preferences.contains(EllarenApplication.MESSAGES_COUNT)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(EllarenApplication.MESSAGES_COUNT);
            editor.apply();
            SentryLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY" +
                    "messages count cleaned");
        }

        startConnectionWatcher();

        // The callback may arrive off the UI thread, so the listener is added through
        // runOnUiThread, and only when connected and isActive() returns true. addFirestoreListener
        // ignores the call if a listener already exists.
        chatStatus.setConnectionListener(new ConnectionListener() {
            @Override
            public void onConnectionChanged(final boolean connected) {
                if (connected && isActive()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addFirestoreListener();
                        }
                    });
                }
            }
        });
        // Paired with CameraListManager.clearCurrentGroup in onDestroy.
        CameraListManager.setCurrentGroup(chatGroup);
    }

    /**
     * Builds a ChatGroup from notification extras where id is a numeric string; Integer.parseInt
     * throws NumberFormatException for anything else. The chat is only initialized after
     * GroupPermissionTask reports onLoaded.
     */
    private void loadGroupFromBundle(Bundle bundle) {
        chatGroup = new ChatGroup();
        chatGroup.setId(Integer.parseInt(bundle.getString("id")));
        chatGroup.setTitle(bundle.getString("title"));


        new GroupPermissionTask(this, chatGroup, new ChatsLoadCallback.ChatOpenCallback() {
            @Override
            public void onUnauthorized() {
                reopenLogin();
            }

            @Override
            public void onNoPermission(String message, ChatGroup group) {
                // The check may finish after the screen has gone, in which case nothing is shown.
                if (!isActive()) {
                    return;
                }
                SentryLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY" +
                        " does not has permission");
                Toast.makeText(ChatConversationActivity.this, R.string.not_chat_groups, Toast.LENGTH_SHORT).show();
                // exitRequested makes onBackPressed, when this activity is the task root, finish
                // and open the base activity instead of only returning.
                exitRequested = true;
                onBackPressed();
            }

            @Override
            public void onLoaded(ChatGroup chatGroup) {
                // Also set on success, so backing out of a notification-opened chat that is the
                // task root goes to the base activity.
                exitRequested = true;
                initializeChat();
            }
        }).execute();
    }

    /**
     * A second call finds messagesListener null and only logs. Nulling the field lets
     * addFirestoreListener register again later.
     */
    private void removeFirestoreListener() {
        SentryLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY removed firestore listener");
        if (messagesListener != null) {
            messagesListener.remove();
            messagesListener = null;
        }
    }

    /**
     * getActiveNotifications needs API 23, so older versions skip this step. Any exception is
     * logged and ignored so opening the chat continues.
     */
    private void removeGroupNotifications() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    StatusBarNotification[] actives = notificationManager.getActiveNotifications();
                    if (actives != null && actives.length > 0) {
                        String[] listTags;
                        for (int i = 0; i < actives.length; i++) {
                            // Notifications without a tag are left alone.
                            if (!Utils.validateStringEmpty(actives[i].getTag())) {
                                // Tags are split on ':' into type and id; for example, a tag
                                // "CHAT_MESSAGE:42" is cancelled when the open group id is 42.
                                listTags = actives[i].getTag().split(":");
                                // A tag with no ':' splits into one part and is skipped.
                                if (listTags.length >= 2) {
                                    if (chatGroup != null && "CHAT_MESSAGE".equals(listTags[0]) && listTags[1].equals(String.valueOf(chatGroup.getId()))) {
                                        notificationManager.cancel(actives[i].getTag(), actives[i].getId());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            SentryLogger.logErrorWithMessage(ex,"RemoveNotification");
        }
    }

    /**
     * insert is false for a tap on an ERROR row: the row keeps its place and moveUp is passed as
     * true. insert is true for the snapshot handler's automatic retry: the message is moved to the
     * end of the list.
     */
    private void resendMessage(ChatMessage chatMessage, boolean insert) {
        // When tryAcquireClick returns true, the retry is dropped; an automatic one (insert) is
        // kept for the next snapshot. The guard is released by resetClickGuardDelayed, 100 ms
        // after success and 5000 ms after an error.
        if (tryAcquireClick()) {
            if (insert) failedMessage = chatMessage;
            return;
        }

        SentryLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY" +
                " resend message");
        // A fresh timestamp replaces the old one because onError and the snapshot handler find the
        // message by timestamp. The new value becomes its key for the resent request.
        long currentTime = System.currentTimeMillis();
        chatMessage.setTimestamp(currentTime);
        chatMessage.setMessageStatus(ChatMessage.MessageStatus.WAITING);
        sendMessageToServer(chatMessage, currentTime, !insert);
        if (insert) {
            // Moved to the end (its row, if still listed, would otherwise show it twice).
            chatMessages.remove(chatMessage);
            chatMessages.add(chatMessage);
            // A full refresh is used because a row may have been removed and appended in one step.
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Path for newly typed messages, always with moveUp false.
     */
    private void sendMessage(ChatMessage message, long timestamp) {
        sendMessageToServer(message, timestamp, false);
    }

    /**
     * Sends the text with the group id and timestamp. The timestamp is the key by which onError
     * finds the local row, and by which the snapshot handler later matches the stored document to
     * it. The click guard is released with a delay in both outcomes.
     */
    private void sendMessageToServer(ChatMessage message, long timestamp, boolean moveUp) {
        analytics.logTap("chat_send_tap");
        SentryLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY send message");
        new SendMessageTask(this, new ChatsLoadCallback.SendCallbacks() {
            @Override
            public void onLoginRequired() {
                reopenLogin();
            }

            @Override
            public void onProgress(boolean finished) {
            }

            @Override
            public void onSuccess() {
                // Short release after success. After an error the release waits 5000 ms, so a
                // failed message cannot be retried for five seconds.
                resetClickGuardDelayed(100);
                SentryLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY" +
                        " message sent");
            }

            @Override
            public void onError(long messageTimestamp) {
                SentryLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY" +
                        " error while sending message");
                // The row may no longer be in chatMessages, for example after a listener reattach
                // cleared the list, so a null result is allowed and only the toast is shown.
                ChatMessage message = findMessageByTimestamp(messageTimestamp);
                if (message != null) {
                    message.setMessageStatus(ChatMessage.MessageStatus.ERROR);
                    // Kept so that the next delivered snapshot retries it automatically.
                    failedMessage = message;
                    int index = chatMessages.indexOf(message);
                    if (index >= 0) {
                        Utils.MyNotifyDataItemChange(ChatConversationActivity.this, messageList, index);
                    }
                }
                Toast.makeText(ChatConversationActivity.this, R.string.error_while_sending_message, Toast.LENGTH_SHORT).show();
                resetClickGuardDelayed(5000);
            }
        }).execute(chatGroup.getId(), message.getMessage(), timestamp);
    }

    /**
     * Stores a preview of the newest row and its timestamp in the group's preferences. Other
     * users' rows get their sender name as a prefix: a message "hi" from senderName is stored as
     * "senderName: hi". Own messages store only the text. An empty list writes no preview.
     * preferences must already be set.
     */
    private void saveLastMessage() {
        SentryLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY set last group message");
        if (chatMessages != null && chatMessages.size() > 0) {
            ChatMessage chatMessage = chatMessages.get(chatMessages.size() - 1);
            StringBuilder message = new StringBuilder();
            if (!chatMessage.isMyMessage()) {
                message.append(chatMessage.getUserName()).append(": ");
            }
            message.append(chatMessage.getMessage());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(EllarenApplication.LAST_MESSAGE, message.toString());
            editor.putLong(EllarenApplication.LAST_MESSAGE_TIMESTAMP, chatMessage.getTimestamp());
            editor.apply();
        }
        // Cleared after every snapshot as well as on open.
        if (preferences.contains(EllarenApplication.MESSAGES_COUNT)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(EllarenApplication.MESSAGES_COUNT);
            editor.apply();
        }
        SentryLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY message added in sharedPreferences");
    }

    /**
     * The subtitle is set only for a non-empty getTitleCamera value. Without an action bar nothing
     * is set.
     */
    private void setupToolbar() {
        SentryLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY creating toolbar");
        if (getSupportActionBar() == null) {
            return;
        }

        getSupportActionBar().setTitle(chatGroup.getTitle());
        if (chatGroup.getTitleCamera() != null && chatGroup.getTitleCamera().length() > 0) {
            getSupportActionBar().setSubtitle(chatGroup.getTitleCamera());
        }
    }

    /**
     * Rows whose id is null are skipped, since the lookup needs the document id. It loads the
     * messages/{id}/received subcollection once and lists each document as a ChatReceiver in a
     * dialog.
     */
    private void showReceivedUsers(ChatMessage chatMessage) {
        if (chatMessage.getId() == null) {
            return;
        }
        analytics.logAccess("chat_whoReceived_show");
        SentryLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY start showing who received");
        final ProgressDialog progressDialog = new ProgressDialog(ChatConversationActivity.this, DialogFactory.getDialogTheme());
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
        firestore.collection("messages")
                .document(chatMessage.getId())
                .collection("received")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        SentryLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY showing who received, task successful: " + task.isSuccessful());
                        // The progress dialog is cancelable; if the user dismissed it, the result
                        // is dropped and no dialog opens.
                        if (!progressDialog.isShowing()) {
                            return;
                        }
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ex) {
                            SentryLogger.logErrorWithMessage(ex,"dialog dismiss chatConversationActivity");
                        }
                        if (task.isSuccessful()) {
                            List<ChatReceiver> chatReceivers = new ArrayList<>();
                            AlertDialog.Builder alert = new AlertDialog.Builder(ChatConversationActivity.this, DialogFactory.getDialogTheme());

                            View customView = getLayoutInflater().inflate(R.layout.dialog_received_chat_message, null);
                            RecyclerView receivedlist = customView.findViewById(R.id.received_chat_message);

                            alert.setView(customView);
                            alert.setPositiveButton("OK", null);
                            // An empty result still opens the dialog, titled no_received_message,
                            // over an empty list.
                            if (task.getResult().size() == 0) {
                                alert.setTitle(R.string.no_received_message);
                            } else {
                                alert.setTitle(R.string.users);
                                for (DocumentSnapshot document : task.getResult()) {
                                    chatReceivers.add(new ChatReceiver(document));
                                }
                            }
                            receivedlist.setAdapter(new ReceiverListAdapter(chatReceivers));
                            LinearLayoutManager layoutManager = new LinearLayoutManager(ChatConversationActivity.this);
                            layoutManager.setOrientation(RecyclerView.VERTICAL);
                            receivedlist.setLayoutManager(layoutManager);
                            alert.create().show();
                        } else {
                            Toast.makeText(ChatConversationActivity.this, R.string.error_title, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Restarting cancels any previous timer first, so only one runs. The check runs immediately
     * and then every 5000 ms on the Timer's own thread, not the UI thread.
     */
    private void startConnectionWatcher() {
        if (connectionTimer != null) {
            stopConnectionWatcher();
        }

        SentryLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY started connection watcher");
        connectionTimer = new Timer();
        connectionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    boolean online = NetworkUtils.isOnline(ChatConversationActivity.this);
                    // isOnline holds the last NetworkUtils.isOnline result, so true means
                    // online and false means offline. The listener is added only on an
                    // offline-to-online change and removed on the reverse, both on the UI thread
                    // like the connection listener's add, and the new state is stored afterwards.
                    if (online != isOnline) {
                        if (online) {
                            runOnUiThread(ChatConversationActivity.this::addFirestoreListener);
                        } else {
                            runOnUiThread(ChatConversationActivity.this::removeFirestoreListener);
                        }
                        isOnline = online;
                    }
                } catch (Exception ex) {
                    // Exceptions are caught because an exception escaping a TimerTask cancels the
                    // whole Timer, which would end the polling.
                    SentryLogger.logError(ex);
                }
            }
        }, 0, 5000);
    }

    /**
     * cancel stops future runs and purge drops cancelled tasks. Nulling the field lets
     * startConnectionWatcher see that none is running.
     */
    private void stopConnectionWatcher() {
        SentryLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY stoped connection watcher");
        if (connectionTimer != null) {
            connectionTimer.cancel();
            connectionTimer.purge();
            connectionTimer = null;
        }
    }

    /**
     * Registers one snapshot listener on the group's messages ordered by timestamp. The list is
     * cleared first because a new listener's first snapshot reports every matching document as
     * ADDED, so old rows would otherwise appear twice.
     */
    private void addFirestoreListener() {
        if (messagesListener != null) {
            return;
        }
        SentryLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY add firestore listener");

        try {
            if (!chatMessages.isEmpty()) {
                SentryLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY chatMessages not is empty");
                chatMessages.clear();
                if (messageList != null) {
                    messageList.stopScroll();
                    if (messageList.getAdapter() != null) {
                        messageList.getAdapter().notifyDataSetChanged();
                    }
                }
            }

            messagesListener = firestore.collection("messages")
                    .whereEqualTo("groupId", chatGroup.getId())
                    .orderBy("timestamp")
                    .addSnapshotListener(new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
                            // On an error the snapshot is skipped and logged, while the
                            // registration stays in messagesListener.
                            if (error != null) {
                                SentryLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY firestore listener error");
                                System.err.println("Listen failed: " + error);
                                return;
                            }

                            if (value == null) {
                                return;
                            }
                            boolean moveDown = false;
                            // position of the last added message; no full refresh when it is -1
                            int lastAddedPosition = -1;
                            for (DocumentChange dc : value.getDocumentChanges()) {
                                Map<String, Object> details = dc.getDocument().getData();
                                // Stops applying changes once isActive() returns false, leaving
                                // the rest of this snapshot unapplied.
                                if (!isActive()) {
                                    break;
                                }
                                switch (dc.getType()) {
                                    case ADDED:
                                        // Sender of the current last row, or 0 when the list is
                                        // empty; each new ChatMessage receives it together with
                                        // the user's id.
                                        int previousSenderId = chatMessages.size() > 0 ? chatMessages.get(chatMessages.size() - 1).getSenderId() : 0;
                                        // Own documents are first matched by timestamp to the
                                        // local copy made by the send click. A match is updated
                                        // from the snapshot in place instead of adding a second
                                        // row. For example, a row sent with timestamp 5000 is
                                        // matched by a document whose timestamp is 5000.
                                        if (((Long) details.get("userId")).intValue() == currentUser.getId()) {
                                            ChatMessage chatMessage = findMessageByTimestamp((Long) details.get("timestamp"));
                                            if (chatMessage != null) {
                                                chatMessage.loadFromSnapshot(dc.getDocument());
                                                Utils.MyNotifyDataItemChange(ChatConversationActivity.this, messageList, chatMessages.indexOf(chatMessage));
                                                continue;
                                            }
                                        }
                                        chatMessages.add(new ChatMessage(dc.getDocument(), currentUser.getId(), previousSenderId));
                                        lastAddedPosition = chatMessages.size() - 1;
                                        moveDown = true;
                                        break;
                                    // A received flag set to true on one of the user's own
                                    // messages marks the row with that document id RECEIVED. Any
                                    // other modification is ignored.
                                    case MODIFIED:
                                        if (((Long) details.get("userId")).intValue() == currentUser.getId()) {
                                            if (details.containsKey("received")
                                                    && (boolean) details.get("received")) {
                                                ChatMessage chatMessage = findMessageById(dc.getDocument().getId());
                                                if (chatMessage != null) {
                                                    chatMessage.setMessageStatus(ChatMessage.MessageStatus.RECEIVED);
                                                    Utils.MyNotifyDataItemChange(ChatConversationActivity.this, messageList, chatMessages.indexOf(chatMessage));
                                                }
                                            }
                                        }
                                        break;
                                    // Removed documents leave their rows in place.
                                    case REMOVED:
                                        break;
                                }
                            }
                            SentryLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY firestore listener got new records");
                            // A message that failed to send is retried once after each delivered
                            // snapshot and moved to the end of the list (insert = true). The field is
                            // cleared first so the next snapshot does not retry it again, unless the
                            // click guard drops this retry.
                            if (failedMessage != null) {
                                SentryLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY last message error");
                                moveDown = true;
                                ChatMessage retry = failedMessage;
                                failedMessage = null;
                                resendMessage(retry, true);
                            }

                            // Runs after every delivered snapshot, even one with no changes
                            // applied.
                            saveLastMessage();

                            try {
                                // A full refresh happens only when a row was appended; in-place
                                // updates were already notified per item.
                                if (lastAddedPosition != -1) {
                                    SentryLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY notify recycler data insertd");
                                    Utils.MyNotifyDataSetChanged(ChatConversationActivity.this, messageList);
                                }

                                // Scrolls only when there are more than ten rows, posting the
                                // scroll so it runs after the refresh. For example, with 12 rows
                                // it scrolls to position 11.
                                if (moveDown && messageAdapter.getItemCount() > 10) {
                                    final int position = messageAdapter.getItemCount() - 1;
                                    final int count = chatMessages.size();
                                    SentryLogger.addTaggedBreadcrumb("CHAT_CONVERSATION_ACTIVITY"," need scroll to position: " + position + " itens on list: " + count);
                                    if (count>=10) {
                                        messageList.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                messageList.scrollToPosition(count - 1);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception exError) {
                                SentryLogger.captureWarning("Controll warning", exError);
                            }

                            // The send button, disabled in onCreate, is enabled after the first
                            // delivered snapshot.
                            if (isActive()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendButton.setEnabled(true);
                                    }
                                });
                            }
                        }
                    });
        } catch (Exception ex) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(ChatConversationActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Linear search returning the first row with exactly this timestamp, or null; if two rows
     * share a millisecond, the earlier one is returned.
     */
    private ChatMessage findMessageByTimestamp(long timestamp) {
        ChatMessage result = null;
        if (chatMessages != null && chatMessages.size() > 0) {
            for (ChatMessage message : chatMessages) {
                if (message.getTimestamp() == timestamp) {
                    result = message;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * A null id returns null without scanning. Rows whose getId is null never match.
     */
    private ChatMessage findMessageById(String id) {
        SentryLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY get chat item by id");

        ChatMessage result = null;
        if (chatMessages != null && chatMessages.size() > 0) {
            if (id != null) {
                for (ChatMessage message : chatMessages) {
                    if (id.equals(message.getId())) {
                        result = message;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Views set in onCreate and the adapter set in initializeChat; the listeners below read them.
     */
    private ImageButton sendButton;
    private EditText messageInput;
    private RecyclerView messageList;
    private ChatMessageAdapter messageAdapter;

    /**
     * Empty input does nothing. Text made only of spaces is sent, since only the length is
     * checked.
     */
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (messageInput.getText().length() == 0) {
                return;
            }

            SentryLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY tried to send a message, isInternetError: "
                    + isOnline);

            // Sending is allowed only while isOnline is true, which here means the last check
            // found the device online.
            if (!isOnline) {
                if (isActive()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ChatConversationActivity.this, R.string.internet_connection_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                return;
            }

            // The same timestamp goes on the local row and into the request, which is how the
            // snapshot handler and onError find this row again.
            long timestamp = System.currentTimeMillis();
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setGroupId(chatGroup.getId());
            chatMessage.setVisibleName(false);
            chatMessage.setMyMessage(true);
            chatMessage.setMessage(messageInput.getText().toString());
            chatMessage.setTimestamp(timestamp);
            chatMessages.add(chatMessage);
            messageAdapter.notifyItemInserted(chatMessages.size() - 1);
            messageList.smoothScrollToPosition(chatMessages.indexOf(chatMessage));
            sendMessage(chatMessage, timestamp);
            // The input is cleared after the send task has been started with the text already
            // read.
            messageInput.setText("");
        }
    };

    /**
     * Positions come from the adapter and are checked against chatMessages, which may have changed
     * since the row was drawn.
     */
    private ConversationListener messageClickListener = new ConversationListener() {
        @Override
        public void onMessageLongClick(int position) {
            SentryLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY long click on a message");
            if (chatMessages == null ||
                    position < 0 ||
                    chatMessages.size() <= position) {
                return;
            }
            showReceivedUsers(chatMessages.get(position));
        }

        @Override
        public void onMessageClick(int position) {
            SentryLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY clicked on a chat message");
            if (chatMessages == null ||
                    position < 0 ||
                    chatMessages.size() <= position) {
                return;
            }
            ChatMessage chatMessage = chatMessages.get(position);
            // Only rows in ERROR react to a tap. The status is compared as a string against the
            // enum's toString.
            if (chatMessage.getMessageStatus().equals(ChatMessage.MessageStatus.ERROR.toString())) {
                if (!isOnline) {
                    Toast.makeText(ChatConversationActivity.this, R.string.internet_connection_error, Toast.LENGTH_SHORT).show();
                } else {
                    resendMessage(chatMessage, false);
                }
            }
        }
    };

    /**
     * A CHAT_MESSAGE push for another group goes to dispatchPush with 2. One for this group, or
     * one with no id, is not handled further here. Integer.parseInt throws on a non-numeric id.
     * Other types, and pushes without a type, go to handlePush.
     */
    @Override
    public void onPushMessage(RemoteMessage remoteMessage) {
        if (remoteMessage != null &&
                remoteMessage.getData() != null &&
                remoteMessage.getData().containsKey("type")) {
            switch (remoteMessage.getData().get("type")) {
                case "CHAT_MESSAGE":
                    String groupId = getMessageValue(remoteMessage, "id");
                    if (!groupId.isEmpty() && chatGroup != null) {
                        if (Integer.parseInt(groupId) != chatGroup.getId()) {
                            super.dispatchPush(remoteMessage,  2);
                            return;
                        }
                    }
                    break;
                default:
                    super.handlePush(remoteMessage);
                    break;
            }
        } else {
            super.handlePush(remoteMessage);
        }
    }

    /**
     * Calls the superclass back handling directly, so the exitRequested branch of this class's
     * onBackPressed is not used for up navigation.
     */
    @Override
    public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }

    /**
     * When this is the task root and exitRequested is set, the activity finishes and opens the
     * base activity. Otherwise RESULT_OK is set for the caller and normal back handling runs.
     */
    @Override
    public void onBackPressed() {
        if (isTaskRoot() && exitRequested) {
            SentryLogger.addTaggedBreadcrumb("CHAT_CONVERSATION_ACTIVITY"," onBackPressed isTaskRoot");
            finish();
            openBaseActivity();
        }
        else {
            SentryLogger.addTaggedBreadcrumb("CHAT_CONVERSATION_ACTIVITY","onBackPressed setResult");
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    /**
     * Needs intent extras and a stored user, and backs out without either. A type extra means the
     * chat was opened from a notification, so the group goes through loadGroupFromBundle.
     * Otherwise a serialized CHAT_GROUP is required.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_conversation);

        ViewHelper.setStatusBarColorToned(this, WhiteLabelService.getWhiteLabel(this));

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            onBackPressed();
            return;
        }

        chatStatus = new CameraListManager(this);
        analytics = new AnalyticsTracker(this);

        new SentryLogger(getApplicationContext());

        SentryLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY started");

        // Controls
        sendButton = findViewById(R.id.btn_send_message);
        messageInput = findViewById(R.id.messageEdit);
        messageList = findViewById(R.id.recycler_view_messages);

        // Stays disabled until the first snapshot arrives.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(sendClickListener);

        currentUser = UserService.getUser(this);
        if (currentUser == null) {
            onBackPressed();
            return;
        }

        if (bundle.get("type") != null) {
            analytics.logAccess("chat_notification_acess");
            SentryLogger.applyUserContext(getApplicationContext());
            SentryLogger.addTaggedBreadcrumb("CHAT_CONVERSATION_ACTIVITY"," open for notification: " + bundle.getString("type"));
            loadGroupFromBundle(bundle);
        } else if (bundle.getSerializable("CHAT_GROUP") == null) {
            onBackPressed();
            return;
        } else {
            analytics.logAccess("chat_access");
            chatGroup = (ChatGroup) bundle.getSerializable("CHAT_GROUP");
            initializeChat();
        }
    }

    /**
     * Stops the timer and removes the snapshot listener so neither keeps running for a destroyed
     * activity. It also clears the rows and the group set on CameraListManager.
     */
    @Override
    protected void onDestroy() {
        CameraListManager.clearCurrentGroup();
        if (messageList != null) {
            messageList.stopScroll();
        }
        if (chatMessages != null) {
            chatMessages.clear();
        }
        stopConnectionWatcher();
        removeFirestoreListener();
        SentryLogger.addBreadcrumb("CHAT_CONVERSATION_ACTIVITY destroyed");
        super.onDestroy();
    }

    /**
     * The home item goes through this class's onBackPressed, so exitRequested applies here, unlike
     * in onSupportNavigateUp.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                SentryLogger.addBreadcrumb("AbstractAdapter Closed by menu");
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
