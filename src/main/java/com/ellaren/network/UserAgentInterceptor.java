/*
 * Builds one fixed User-Agent string from the two constructor arguments and sets it on each
 * request that passes through the OkHttp chain.
 */
package com.ellaren.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Sends "app/version" as the User-Agent of every request. */
public class UserAgentInterceptor implements Interceptor {

    private final String userAgent;

    public UserAgentInterceptor(String appName, String appVersion) {
        this.userAgent = appName + "/" + appVersion;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any User-Agent already present rather than adding a second one.
        Request request = chain.request().newBuilder()
                .header("User-Agent", userAgent)
                .build();
        return chain.proceed(request);
    }
}
