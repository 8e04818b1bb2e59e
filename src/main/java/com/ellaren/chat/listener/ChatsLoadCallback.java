package com.ellaren.chat.listener;

import com.ellaren.model.ChatGroup;

import java.util.List;

/**
 * Results of loading the user's chat groups, delivered on the UI thread. The nested callbacks
 * serve the permission check before a chat opens and the sending of a message.
 */
public interface ChatsLoadCallback {

    void onLoaded(List<ChatGroup> groups);

    /**
     * The message may be "unauthorized".
     */
    void onError(String message);

    void onUnauthorized();

    interface ChatOpenCallback {
        void onLoaded(ChatGroup group);

        /**
         * The message may be "unauthorized".
         */
        void onNoPermission(String message, ChatGroup group);

        void onUnauthorized();
    }

    interface SendCallbacks {
        void onLoginRequired();

        void onProgress(boolean finished);

        void onSuccess();

        /**
         * Gets the timestamp the failed message was sent with.
         */
        void onError(long timestamp);
    }
}
