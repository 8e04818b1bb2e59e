package com.ellaren.chat.listener;

import com.ellaren.model.Video;

/**
 * Taps on a recorded-video row, by adapter position. The adapter turns them into ItemListener
 * calls with the row's video.
 */
public interface HolderListener {

    void onItemClick(int position);

    void onItemLongClick(int position);

    /**
     * A tap opens the video; a long press asks to delete it.
     */
    interface ItemListener {

        void onItemClick(Video video);

        void onItemLongClick(Video video, boolean confirm);
    }
}
