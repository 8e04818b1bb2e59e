/*
 * Fetches the dashboards list with a GET and delivers the response only through the callback.
 */
package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.network.ApiCaller;

public class DashboardService {

    public static void getDashboards(Context ctx, ApiCaller.ApiCallback callback) {
        ApiCaller.get(ctx, "https://tenant.video-platform.example/api/mobile/dashboards/", callback);
    }
}
