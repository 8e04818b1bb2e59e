package com.ellaren.chat.listener;

/**
 * Taps and long presses on a conversation row, by adapter position.
 */
public interface ConversationListener {
    void onMessageClick(int position);

    void onMessageLongClick(int position);
}
