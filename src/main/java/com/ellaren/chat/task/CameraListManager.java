package com.ellaren.chat.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.ellaren.EllarenApplication;
import com.ellaren.chat.listener.ConnectionListener;
import com.ellaren.model.ChatGroup;
import com.ellaren.util.NetworkUtils;
import com.ellaren.util.SentryLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chat state shared between screens: the conversation open right now (with its connection
 * listener), the unread counters kept in each group's preferences file, and the listeners told
 * when a group's row changes.
 */
public class CameraListManager {

    /**
     * Told with the id of a group whose unread count or last message changed.
     */
    public interface GroupUpdateListener {
        void onGroupUpdated(int groupId);
    }

    private static final List<GroupUpdateListener> listeners = new CopyOnWriteArrayList<>();
    private static ChatGroup currentGroup;
    /** The manager whose network callback is registered; released with the current group. */
    private static CameraListManager connected;

    private final Context context;
    private ConnectivityManager.NetworkCallback networkCallback;

    public CameraListManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Reports the current state at once when online, then every later change, until
     * clearCurrentGroup().
     */
    public void setConnectionListener(final ConnectionListener listener) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    listener.onConnectionChanged(true);
                }

                @Override
                public void onLost(Network network) {
                    listener.onConnectionChanged(false);
                }
            };
            try {
                manager.registerNetworkCallback(new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), networkCallback);
                connected = this;
            } catch (Exception e) {
                SentryLogger.logError(e);
                networkCallback = null;
            }
        }
        if (NetworkUtils.isOnline(context)) {
            listener.onConnectionChanged(true);
        }
    }

    private void stopListening() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null && networkCallback != null) {
            try {
                manager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                SentryLogger.logError(e);
            }
        }
        networkCallback = null;
    }

    public static void setCurrentGroup(ChatGroup group) {
        currentGroup = group;
    }

    public static ChatGroup getCurrentGroup() {
        return currentGroup;
    }

    public static void clearCurrentGroup() {
        currentGroup = null;
        if (connected != null) {
            connected.stopListening();
            connected = null;
        }
    }

    public static void register(GroupUpdateListener listener) {
        listeners.add(listener);
    }

    public static void unregister(GroupUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * A chat message arrived for a group: unless that conversation is open, its unread count goes
     * up by one, the text becomes its last message, and the group listeners are told.
     */
    public static void countUnreadMessage(Context context, int groupId, String message) {
        if (currentGroup != null && currentGroup.getId() == groupId) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(String.valueOf(groupId), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(EllarenApplication.MESSAGES_COUNT, prefs.getInt(EllarenApplication.MESSAGES_COUNT, 0) + 1);
        if (message != null) {
            editor.putString(EllarenApplication.LAST_MESSAGE, message);
        }
        editor.apply();
        for (GroupUpdateListener listener : listeners) {
            listener.onGroupUpdated(groupId);
        }
    }
}
