package com.ellaren.data.api.common;

import android.content.Context;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

/**
 * The API client's session is the cookie the server set at login, kept in the shared cookie jar
 * that every request reads.
 */
public class ApiClient {

    /**
     * Forgets the session cookie, so later requests are sent without a session.
     */
    public static void clearSession(Context context) {
        new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context)).clear();
    }
}
