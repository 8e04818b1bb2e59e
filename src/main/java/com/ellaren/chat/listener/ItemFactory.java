package com.ellaren.chat.listener;

import com.ellaren.model.MenuItem2;

/**
 * Events of a settings row. onItemClick runs when the row is tapped or its switch is flipped
 * (the item's "on" state is already updated); onItemLongClick when the row is long-pressed.
 */
public interface ItemFactory {

    void onItemClick(MenuItem2 item);

    void onItemLongClick(MenuItem2 item);
}
