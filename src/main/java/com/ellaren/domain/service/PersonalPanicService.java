package com.ellaren.domain.service;

import android.content.Context;

import com.ellaren.network.ApiCaller;

public class PersonalPanicService {

    /**
     * Both keys go into the path, userKey first and personalPanicKey second.
     */
    public static void getPersonalPanic(Context ctx, String userKey, String personalPanicKey, ApiCaller.ApiCallback callback) {
        ApiCaller.get2(ctx, "https://tenant.video-platform.example/api/mobile/personalPanic/" + userKey + "/" + personalPanicKey, callback);
    }
}
