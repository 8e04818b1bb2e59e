package com.ellaren.presentation.listener;

/**
 * Taps on a chat group row; object is the row's ChatGroup.
 */
public interface ChatGroupListener {

    void onItemClick(Object object, int position);

    void onItemLongClick(Object object, int position);
}
