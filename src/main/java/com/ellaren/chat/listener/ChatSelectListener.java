package com.ellaren.chat.listener;

/**
 * Reports a tap on a chat group row by its adapter position.
 */
public interface ChatSelectListener {
    void onChatSelected(int position);
}
