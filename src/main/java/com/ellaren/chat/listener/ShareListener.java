package com.ellaren.chat.listener;

import com.ellaren.model.Choice;

import java.util.ArrayList;

/**
 * Results of the camera sharing requests (ShareService). Callbacks arrive on a network thread.
 */
public interface ShareListener {

    void onUnauthorized();

    void onNoPermission();

    void onLoadError();

    void onUsersLoaded(ArrayList<Choice> users, boolean chatEnabled);

    void onShareRemoved(Choice choice);

    void onChatUpdated(boolean enabled);

    /** The chat switch could not be saved; previous is the value to show again. */
    void onChatUpdateFailed(boolean previous);

    /**
     * Result of inviting a user by e-mail.
     */
    interface ShareRequestListener {

        void onUnauthorized();

        void onNoPermission();

        void onEmailAlreadyRegistered();

        void onEmailInOtherWhitelabel();

        void onInviteError();

        void onInvited(Choice choice);
    }

    /**
     * Actions on a row of the shared users list.
     */
    interface UserActionListener {

        void onRemoveClick(Choice choice);
    }
}
