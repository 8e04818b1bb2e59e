package com.ellaren.chat.listener;

import com.ellaren.model.Video;

/**
 * Tap on a timelapse row, by adapter position. The adapter hands the row's video to
 * TimelapseListener.
 */
public interface TimelapseHolderListener {

    void onItemClick(int position);

    interface TimelapseListener {

        void onTimelapseClick(Video video);
    }
}
