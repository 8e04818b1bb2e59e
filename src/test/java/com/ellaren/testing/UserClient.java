package com.ellaren.testing;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Plain HTTP client of the backend stand-in, signed in as a seed user: plays another device in a
 * test (a second user writing in a chat, an owner changing a share), outside the app under test.
 */
public final class UserClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final List<Cookie> cookies = new ArrayList<>();
    private final OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> received) {
            synchronized (cookies) {
                for (Cookie cookie : received) {
                    cookies.removeIf(c -> c.name().equals(cookie.name()) && c.domain().equals(cookie.domain()));
                    cookies.add(cookie);
                }
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> out = new ArrayList<>();
            synchronized (cookies) {
                for (Cookie cookie : cookies) {
                    if (cookie.matches(url)) out.add(cookie);
                }
            }
            return out;
        }
    }).build();

    /** Signs in (the session cookie is then set on every host, as for the app); fails when refused. */
    public UserClient(String email, String password) {
        String reply = call("POST", "https://tenant.video-platform.example/auth/session",
                "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}");
        if (reply.contains("\"success\":false")) {
            throw new AssertionError("sign-in of " + email + " refused: " + reply);
        }
    }

    /** Sends a request with a JSON body (null for none); returns the reply body, failing on non-2xx. */
    public String call(String method, String url, String json) {
        Request request = new Request.Builder().url(url)
                .method(method, json == null ? null : RequestBody.create(JSON, json)).build();
        try (Response response = client.newCall(request).execute()) {
            String body = response.body() != null ? response.body().string() : "";
            if (!response.isSuccessful()) {
                throw new AssertionError(method + " " + url + " answered " + response.code() + ": " + body);
            }
            return body;
        } catch (IOException e) {
            throw new AssertionError(method + " " + url + " failed", e);
        }
    }
}
