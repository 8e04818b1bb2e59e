/*
 * Registers the phone for push delivery. registerDevice picks a device id, reports an empty id or
 * token through the callback, and builds a JSON description of the device. It then starts
 * DeviceRegisterTask, which sends the POST off the main thread.
 */
package com.ellaren.domain.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import com.ellaren.core.view.Utils;
import com.ellaren.network.ApiCaller;
import com.ellaren.network.HttpRequests;
import com.ellaren.util.SentryLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceService {

    public static void registerDevice(Context ctx, String fcmToken, ApiCaller.ApiCallback callback) throws JSONException {
        JSONObject json = new JSONObject();

        // The id is ANDROID_ID, falling back to Build.SERIAL when that is empty. If reading it
        // throws, the catch also uses the serial but skips the emptiness check, so the request
        // still goes ahead.
        String idCel;
        try {
            idCel = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (Utils.validateStringEmpty(idCel)) {
                idCel = Build.SERIAL;
            }

            // With an empty token or id, the callback gets an error naming which value was empty,
            // and no request is sent. With a null callback this failure is silent.
            if (Utils.validateStringEmpty(fcmToken) || Utils.validateStringEmpty(idCel)) {
                if (callback != null) {
                    callback.onError("Error to verify inconsistency\n" + "idCel empty= " + Utils.validateStringEmpty(idCel) + "\n" + "fcmToken empty= " + Utils.validateStringEmpty(fcmToken));
                }
                return;
            }
        } catch (Exception ex) {
            // fall back to the hardware serial
            idCel = Build.SERIAL;
        }

        String cellModel = Build.MODEL;
        String version = Build.VERSION.RELEASE;

        json.put("id", idCel);
        json.put("firebaseToken", fcmToken);
        json.put("model", cellModel);
        json.put("os", "Android");
        json.put("osVersion", version);

        // call HTTP request
        new DeviceRegisterTask(callback).execute(ctx, "https://tenant.video-platform.example/api/mobile/users/devices", HttpRequests.HttpMethod.POST, json);
    }

    /**
     * The execute arguments must be in the order context, URL, method, body, to match the casts in
     * doInBackground. Those casts sit outside the try, so a wrong order throws instead of being
     * logged. Exceptions from sendRequest are only logged; this task never calls the callback
     * itself.
     */
    static class DeviceRegisterTask extends AsyncTask<Object, Void, Void> {

        ApiCaller.ApiCallback callback;

        DeviceRegisterTask(ApiCaller.ApiCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Object... objects) {
            Context ctx = (Context) objects[0];
            String url = (String) objects[1];
            HttpRequests.HttpMethod method = (HttpRequests.HttpMethod) objects[2];
            JSONObject json = (JSONObject) objects[3];

            try {
                ApiCaller.sendRequest(ctx, url, json, method, callback);
            } catch (Exception ex) {
                SentryLogger.logError(ex);
            }
            return null;
        }
    }
}
