package com.ellaren.testing;

import android.content.Context;

import com.ellaren.data.UserService;
import com.ellaren.data.WhiteLabelService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The backend stand-in's test hooks (stubs/backend/API.md): change its seed, fail a call, read a user. */
public final class Stub {

    private Stub() {
    }

    /**
     * Backend.reset(), and the app's cached user and whitelabel read again from its (fresh) database:
     * those caches are static, so they outlive a test in the shared Robolectric sandbox.
     */
    public static void reset() {
        Backend.reset();
        Context app = RuntimeEnvironment.getApplication();
        UserService.loadUser(app, true);
        WhiteLabelService.loadWhiteLabel(app, true);
    }

    /** Merges values into seed objects, e.g. {"whitelabel": {"enable_terms_of_use": true}}. */
    public static void patch(String json) {
        send("POST", "/__stub/patch", json);
    }

    /** The next call of the path answers the status (e.g. 502). */
    public static void failNext(String path, int status) {
        send("POST", "/__stub/fail", "{\"path\":\"" + path + "\",\"status\":" + status + "}");
    }

    /** The next reply of the path comes ms late; calls made meanwhile answer first. */
    public static void slowNext(String path, int ms) {
        send("POST", "/__stub/slow", "{\"path\":\"" + path + "\",\"ms\":" + ms + "}");
    }

    /** The user as the server holds it (password and devices included). */
    public static JsonNode user(int id) {
        try {
            return new ObjectMapper().readTree(send("GET", "/__stub/users/" + id, null));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A plain call to the backend (no session); returns the reply body. */
    public static String send(String method, String url, String json) {
        try (Response response = call(method, url, json, null)) {
            return response.body().string();
        } catch (IOException e) {
            throw new AssertionError(method + " " + url, e);
        }
    }

    /** The status a GET answers with the given Cookie header (e.g. "session=..."). */
    public static int status(String url, String cookie) {
        try (Response response = call("GET", url, null, cookie)) {
            return response.code();
        }
    }

    private static Response call(String method, String url, String json, String cookie) {
        String full = url.startsWith("/") ? "https://portal.example" + url : url;
        RequestBody body = json == null ? null : RequestBody.create(MediaType.parse("application/json"), json);
        Request.Builder request = new Request.Builder().url(full).method(method, body);
        if (cookie != null) request.header("Cookie", cookie);
        try {
            return new OkHttpClient().newCall(request.build()).execute();
        } catch (IOException e) {
            throw new AssertionError(method + " " + full, e);
        }
    }
}
