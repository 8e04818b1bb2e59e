/*
 * Fetches the notification schedule for one camera by putting its id in the GET path; the result
 * arrives through the callback.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.network.ApiCaller;

public class NotificationScheduleService {

    public static void getNotificationSchedule(Context ctx, int cameraId, ApiCaller.ApiCallback callback) {
        ApiCaller.get(ctx, "https://tenant.video-platform.example/api/mobile/notification-schedule/" + cameraId, callback);
    }
}
