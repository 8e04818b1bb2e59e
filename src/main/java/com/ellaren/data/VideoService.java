/*
 * Wraps the stored Video rows in static save, list and delete helpers, with no caching. Saving
 * reports success as a boolean. The deletes return nothing and only leave a log breadcrumb when
 * the model reports failure.
 */
package com.ellaren.data;

import android.content.Context;

import com.ellaren.EllarenApplication;
import com.ellaren.model.Video;
import com.ellaren.util.SentryLogger;

import java.util.List;

public class VideoService {

    public static boolean saveVideos(Context context, List<Video> videos) {

        try {
            int done = new Video().saveAll(context, videos);

            // Only a negative count counts as failure, so saving an empty list or zero rows still
            // returns true.
            if (done < 0) {
                SentryLogger.addBreadcrumb("Something wrong happened while adding or updating videoList.");
                return false;
            }

            return true;
        } catch (Exception e) {
            SentryLogger.captureWarning("Error while adding or updating videoList", e);

            return false;
        }
    }

    public static List<Video> getVideos(Context context) {
        // Stays null when the query or checkMainThreadAccess throws, so callers must handle a null
        // list.
        List<Video> videoList = null;

        try {
            EllarenApplication.checkMainThreadAccess();
            Video video = new Video();

            videoList = video.queryAll(context);
        } catch (Exception e) {
            SentryLogger.captureWarning("Error while retrieving videoList", e);
        }

        return videoList;
    }

    public static void removeAllVideos(Context context) {

        try {
            // A false result from deleteAll is only recorded in the log; callers cannot see it.
            if (!new Video().deleteAll(context)) {
                SentryLogger.addBreadcrumb("Something wrong happened while removing videoList.");
            }
        } catch (Exception e) {
            SentryLogger.captureWarning("Error while removing videoList", e);
        }
    }

    public static void removeVideo(Context context, Video video) {

        try {
            if (!video.delete(context)) {
                SentryLogger.addBreadcrumb("Something wrong happened while removing video.");
            }
        } catch (Exception e) {
            SentryLogger.captureWarning("Error while removing video", e);
        }
    }
}
