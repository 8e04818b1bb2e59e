/*
 * Lists, filters, marks and deletes notification history entries. Deleting and marking read both
 * send a rowKey body to the same history path and differ only in HTTP method, DELETE versus POST.
 * A plain GET of that path lists the history, while filtered and top queries use their own paths.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.model.NotificationFilter;
import com.ellaren.network.ApiCaller;
import com.ellaren.network.HttpRequests;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHistoryService {

    public static void deleteNotification(Context ctx, String rowKey, ApiCaller.ApiCallback callback) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("rowKey", rowKey);

        ApiCaller.sendRequest(ctx, "https://tenant.video-platform.example/api/mobile/notification/history", json, HttpRequests.HttpMethod.DELETE, callback);
    }

    public static void getNotificationHistory(Context ctx, ApiCaller.ApiCallback callback) {
        ApiCaller.get(ctx, "https://tenant.video-platform.example/api/mobile/notification/history", callback);
    }

    /**
     * A cameraId of 0 means no camera filter; null strings and a false hasMoreItems leave their
     * parameter out.
     */
    public static void getFilteredHistory(Context ctx, NotificationFilter notificationFilter, boolean hasMoreItems, ApiCaller.ApiCallback callback) {
        String timeStart = notificationFilter.getStartTimeUtc();
        String timeFinish = notificationFilter.getFinishTimeUtc();
        String typeNotification = notificationFilter.getTypeNotification();
        int cameraId = notificationFilter.getCameraId();

        // Parameters join in the fixed order type, start, finish, camera, moreItems, with "&"
        // placed only before the second and later ones. For example, type "panic" and cameraId 5
        // alone give "?typeNotification=panic&cameraId=5". Values are appended without URL
        // encoding.
        StringBuilder queryString = new StringBuilder();
        if (typeNotification != null) queryString.append("typeNotification=").append(typeNotification);
        if (timeStart != null) {
            if (queryString.length() > 0) queryString.append("&");
            queryString.append("timeStart=").append(timeStart);
        }
        if (timeFinish != null) {
            if (queryString.length() > 0) queryString.append("&");
            queryString.append("timeFinish=").append(timeFinish);
        }

        if (cameraId != 0) {
            if (queryString.length() > 0) queryString.append("&");
            queryString.append("cameraId=").append(cameraId);
        }

        if (hasMoreItems) {
            if (queryString.length() > 0) queryString.append("&");
            queryString.append("moreItems=true");
        }

        // An empty builder yields the bare historyType path with no "?".
        ApiCaller.get(ctx, "https://tenant.video-platform.example/api/mobile/notification/historyType" + (queryString.length() > 0 ? "?" + queryString.toString() : ""), callback);
    }

    /**
     * typeNotification goes into the path as given; a null becomes the text "null".
     */
    public static void getTopHistory(Context ctx, String typeNotification, ApiCaller.ApiCallback callback) {
        ApiCaller.get(ctx, "https://tenant.video-platform.example/api/mobile/notification/history/top/" + typeNotification, callback);
    }

    public static void markNotificationRead(Context ctx, String rowKey, ApiCaller.ApiCallback callback) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("rowKey", rowKey);

        ApiCaller.sendRequest(ctx, "https://tenant.video-platform.example/api/mobile/notification/history", json, HttpRequests.HttpMethod.POST, callback);
    }
}
