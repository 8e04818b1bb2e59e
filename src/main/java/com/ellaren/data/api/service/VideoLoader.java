/*
 * Wraps two recording calls for a list screen. load maps each element of the JSON array reply to a
 * Video, replaces the stored videos with the new list and posts onItems. deleteVideo posts
 * onDeleted with the same Video object it was given. Every failure, whether from the server or
 * from mapping and storing, goes through fail, which posts either onUnauthorized or onError to the
 * UI thread.
 */
package com.ellaren.data.api.service;

import android.app.Activity;
import android.content.Context;

import com.ellaren.chat.listener.ListCallback;
import com.ellaren.core.view.Utils;
import com.ellaren.data.VideoService;
import com.ellaren.domain.service.RecordingService;
import com.ellaren.model.Video;
import com.ellaren.network.ApiCaller;
import com.ellaren.util.JsonMapperHolder;
import com.ellaren.util.SentryLogger;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;

/**
 * Loads the user's recordings (a JSON array of videos) and deletes one. Loaded videos replace the
 * stored ones. The listener is called on the UI thread.
 */
public class VideoLoader {

    private final Activity activity;
    private final ListCallback listener;

    public VideoLoader(Activity activity, ListCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void load() {
        final Context context = activity.getApplicationContext();
        RecordingService.getMyRecords(context, new ApiCaller.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // A reply that is not a JsonNode leaves this list empty. The stored videos are
                // then still removed and replaced with nothing, and onItems gets an empty list.
                final ArrayList<Video> videos = new ArrayList<>();
                try {
                    if (result instanceof JsonNode) {
                        for (JsonNode item : (JsonNode) result) {
                            // If one element fails to map, the exception ends the whole load
                            // before the stored videos are touched.
                            videos.add(JsonMapperHolder.INSTANCE.getJsonMapperInstance().treeToValue(item, Video.class));
                        }
                    }
                    // Removal comes before saving, so if saving throws, the stored videos are
                    // already gone and the listener gets onError instead of onItems.
                    VideoService.removeAllVideos(context);
                    VideoService.saveVideos(context, videos);
                } catch (Exception e) {
                    SentryLogger.logError(e);
                    // onError receives the exception's message, which can be null.
                    fail(e.getMessage());
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onItems(videos);
                    }
                });
            }

            @Override
            public void onError(Object result) {
                fail(result);
            }
        });
    }

    public void deleteVideo(final Video video) {
        // The id is sent as String.valueOf(id). On success only the listener is told; no stored
        // video is removed here.
        RecordingService.deleteRecord(activity.getApplicationContext(), String.valueOf(video.getId()), new ApiCaller.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDeleted(video);
                    }
                });
            }

            @Override
            public void onError(Object result) {
                fail(result);
            }
        });
    }

    private void fail(final Object error) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check and the dispatch both run on the UI thread, and exactly one of
                // onUnauthorized or onError is called per failure.
                if (Utils.isUnauthorized(error)) {
                    listener.onUnauthorized();
                } else {
                    listener.onError(error);
                }
            }
        });
    }
}
