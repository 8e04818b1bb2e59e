/*
 * Builds and queues the app's HTTP calls on OkHttp, and can update the platform security provider
 * on old Android versions. Each sendSimpleRequest call creates a fresh client whose cookie jar is
 * backed by SharedPreferences, so cookies persist across calls and restarts. It adds a user agent
 * and a platform header, tags the request with a random id and hands it to the application's
 * request queue.
 */
package com.ellaren.network;

import android.content.Context;
import android.content.Intent;

import com.ellaren.EllarenApplication;
import com.ellaren.util.SentryLogger;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.android.gms.security.ProviderInstaller;

import java.util.UUID;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequests {

    public enum HttpMethod {
        POST, DELETE, GET, PUT, PATCH
    }

    public static void updateSecurityProvider(Context context){
        // Runs only below Lollipop; on newer versions nothing is done. A failed install is
        // reported as a warning carrying a new Exception.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                ProviderInstaller.installIfNeededAsync(context, new ProviderInstaller.ProviderInstallListener() {
                    @Override
                    public void onProviderInstalled() {

                    }

                    @Override
                    public void onProviderInstallFailed(int errorCode, Intent intent) {
                        SentryLogger.captureWarning("Houve falha na instalaçao do Provider", new Exception());
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends an asynchronous JSON request. The request is tagged with a random id that is written to the logs.
     */
    public static void sendSimpleRequest(Context context, final String url, JSONObject json, final HttpMethod method, final Callback callback) throws JSONException {
        final String transactionId = UUID.randomUUID().toString();
        PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cookieJar(cookieJar);
        builder.interceptors().add(new UserAgentInterceptor("sampleapp", "5.15.0"));
        OkHttpClient client = builder.build();

        Request.Builder rb = new Request.Builder();
        rb.addHeader("x-ellaren-platform", "Android");
        rb.url(url);
        // This tag is the id that ApiCaller logs again when the response arrives.
        rb.tag(transactionId);

        // The body is never empty because an app_version key is added. When the caller passed an
        // object, that key is written into the caller's own JSONObject.
        if (json == null){
            json = new JSONObject();
        }

        json.put("app_version", "5.15.0");

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());

        // GET falls through every branch, so the builder keeps its default GET and the JSON body
        // is not sent.
        if (method == HttpMethod.DELETE){
            rb.delete(body);
        }else if (method == HttpMethod.POST){
            rb.post(body);
        }else if (method == HttpMethod.PUT){
            rb.put(body);
        }else if (method == HttpMethod.PATCH){
            rb.patch(body);
        }

        // log the event
       SentryLogger.addBreadcrumb("doingSimpleRequest: UUID: " + transactionId + ". Accessing: " + url);

        // The callback runs on an OkHttp worker thread, not on the caller's thread. The call stays
        // in the app's request queue until it completes, so it can be cancelled.
        EllarenApplication.getRequestQueue().enqueue(client.newCall(rb.build()), callback);
    }
}
