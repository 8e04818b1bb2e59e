package com.ellaren.chat.listener;

import com.ellaren.model.Video;

import java.util.ArrayList;

/**
 * Videos arrive singly through onItem or as a list through onItems.
 */
public interface ListCallback extends BaseResultCallback {

    void onItem(Video video);

    void onItems(ArrayList<Video> items);

    void onComplete();
}
