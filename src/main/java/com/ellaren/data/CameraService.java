/*
 * Gives static access to the stored Camera2 rows: filtered queries and deletes built from parallel
 * column, value and comparison arrays, single and bulk saves, deletes, and title lookups. Nothing
 * is cached, so each call goes to the store. Errors are logged as warnings, or as fatal for saves,
 * and turned into empty lists, false or null instead of being thrown.
 */
package com.ellaren.data;

import android.content.Context;

import com.ellaren.EllarenApplication;
import com.ellaren.model.Camera2;
import com.ellaren.util.SentryLogger;

import app.database.Repository;

import java.util.ArrayList;
import java.util.List;

public class CameraService {

    public static List<Camera2> getCameras(Context context, String[] columns, Object[] values) {
        // Passes a one-element comparison array holding OREQUALS, whatever the number of columns.
        return queryCameras(context, columns, values, new Repository.Comparison[]{Repository.Comparison.OREQUALS});
    }

    public static List<Camera2> queryCameras(Context context, String[] columns, Object[] values, Repository.Comparison[] comparisons) {
       EllarenApplication.checkMainThreadAccess();

        // Any null array yields an empty list rather than null, so callers can iterate the result
        // directly.
        if (columns == null || values == null || comparisons == null) {
            return new ArrayList<>();
        }
        if (columns.length != values.length && columns.length != comparisons.length) {
            return new ArrayList<>();
        }

        try {
            // The result of queryWithArgs is returned unchanged; on an exception the empty list
            // below is returned instead.
            return new Camera2().queryWithArgs(context, columns, values, new String[]{"title"}, comparisons);
        } catch (Exception ex) {
            SentryLogger.captureWarning("CameraDao, error to get items,", ex);
        }

        return new ArrayList<>();
    }

    public static boolean deleteCameras(Context context, String[] columns, Object[] values, Repository.Comparison[] comparisons) {
        EllarenApplication.checkMainThreadAccess();

        if (columns == null || values == null || comparisons == null) {
            return false;
        }
        if (columns.length != values.length && columns.length != comparisons.length) {
            return false;
        }

        try {
            // Success needs deleteWhere to report at least one removed row, so a delete that
            // matches nothing returns false.
            return new Camera2().deleteWhere(context, columns, values, comparisons) > 0;
        } catch (Exception ex) {
            SentryLogger.captureWarning("CameraDao, error delete cameras, ", ex);
        }

        return false;
    }

    public static Camera2 getCameraById(Context context, int id) {
        // Stays null when no row has the id or the query throws.
        Camera2 camera = null;
        try {
            camera = new Camera2().queryForId(context, id);
        } catch (Exception ex) {
            SentryLogger.captureWarning("Error loading camera by id", ex);
        }
        return camera;
    }

    public static boolean addCamera(Context context, Camera2 camera) {
        boolean done = false;
        try {
            done = camera.save(context);
        } catch (Exception e) {
            SentryLogger.captureFatal("Error add cameras", e);
        }
        return done;
    }

    public static boolean addCameras(Context context, List<Camera2> cameras) {
        int done = 0;

        try {
            // A null or empty list skips the save and returns false, as does a saveAll count of 0.
            if(cameras != null && !cameras.isEmpty()) {
                done = new Camera2().saveAll(context, cameras);
            }
        } catch (Exception e) {
            SentryLogger.captureFatal("Error add list cameras", e);
        }
        return done > 0;
    }


    public static boolean removeAllCameras(Context context) {
        try {
            return new Camera2().deleteAll(context);
        } catch (Exception e) {
            SentryLogger.captureWarning("Error remove all cameras", e);
            return false;
        }
    }

    public static boolean removeCamera(Context context, Camera2 camera) {
        try {
            return camera.delete(context);
        } catch (Exception e) {
            SentryLogger.captureWarning("Error remove camera", e);
        }
        return false;
    }


    public static List<String> getCameraTitles(Context context) {

        try {
            EllarenApplication.checkMainThreadAccess();
            List<Camera2> cameras = new Camera2().queryAll(context);
            List<String> items = new ArrayList<>();

            for (Camera2 camera : cameras) {
                // Rows that come back null are skipped, so the title list can be shorter than the
                // row list.
                if (camera != null) {
                    items.add(camera.getTitle());
                }
            }
            return items;
        } catch (Exception ex) {
            SentryLogger.captureWarning("Error to get cameras", ex);
        }

        return new ArrayList<>();
    }

    public static Camera2 getCameraByTitle(Context context, String title) {
        try {
            EllarenApplication.checkMainThreadAccess();
            // Matches on the title column through getCameras; only the first match is used.
            List<Camera2> cameras = CameraService.getCameras(context, new String[]{"title"}, new String[]{title});
            if (cameras != null && cameras.size() > 0)
                return cameras.get(0);
        } catch (Exception ex) {
            SentryLogger.captureWarning("Error to get cameras", ex);
        }
        // No match and a failed query both give a new Camera2, so the result is never null.
        return new Camera2();
    }

}
