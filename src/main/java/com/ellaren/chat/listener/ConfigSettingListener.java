package com.ellaren.chat.listener;

/**
 * A row of the settings menu was chosen.
 */
public interface ConfigSettingListener {

    void onSettingSelected(int position);
}
