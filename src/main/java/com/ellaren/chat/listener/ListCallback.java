package com.ellaren.chat.listener;

import com.ellaren.model.Video;

import java.util.ArrayList;

/**
 * Loaded videos arrive as a list through onItems; a deleted video arrives through onDeleted.
 */
public interface ListCallback extends BaseResultCallback {

    void onDeleted(Video video);

    void onItems(ArrayList<Video> items);

    void onComplete();
}
