/*
 * Applies a successful title change on the UI thread. The new title goes to the current video, the
 * player and the first timelapse entry with the same id, the list is redrawn if the current video
 * is in adapterItems, and the edit dialog is dismissed.
 */
package com.ellaren.ui.activity;

import com.ellaren.model.Video;
import com.ellaren.util.SentryLogger;

class TitleUpdateRunnable implements Runnable {
    final TitleUpdateCallback callback;

    TitleUpdateRunnable(TitleUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        SentryLogger.addBreadcrumb("WatchMyVideosUpdate Title video");
        final WatchMyVideos videos = callback.saveListener.dialogListener.videos;
        videos.currentVideo.setTitle(callback.title);
        videos.videoView.setVideoTitle(callback.title);
        if (videos.timelapseVideos != null) {
            for (Video v : videos.timelapseVideos) {
                // currentVideo can be a copy made by onVideoSelected, so the matching list entry
                // needs its own update.
                if (v.getId() == videos.currentVideo.getId()) {
                    v.setTitle(callback.title);
                    break;
                }
            }
        }

        if (videos.adapterItems.contains(videos.currentVideo)) {
            videos.adapterItems.set(videos.adapterItems.indexOf(videos.currentVideo), videos.currentVideo);

            videos.setupList();
        }

        callback.saveListener.dialogListener.dialog.dismiss();
    }


}
