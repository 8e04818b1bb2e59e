/*
 * Static logging front for the app. Breadcrumb methods write to Logcat and add a Sentry
 * breadcrumb, and every capture method goes through capture, which logs the message and stack
 * trace to Logcat and then sends a SentryEvent at the matching level. The user attached to reports
 * is process-wide Sentry state, set by setSentryUser directly or by applyUserContext from the user
 * that UserService has stored. Constructing an instance only runs applyUserContext; every other
 * method is static.
 */
package com.ellaren.util;

import android.content.Context;
import android.util.Log;

import com.ellaren.data.UserService;
import com.ellaren.model.User2;

import io.sentry.Breadcrumb;
import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.SentryLevel;
import io.sentry.protocol.Message;
import io.sentry.protocol.User;

/**
 * The app's error log: breadcrumbs and captured errors go to the Sentry SDK (a no-op while no DSN
 * is set) and to Logcat.
 */
public class SentryLogger {

    private static final String TAG = "SentryLogger";

    /** Binds the stored user to the reports sent from now on. */
    public SentryLogger(Context context) {
        applyUserContext(context);
    }

    public static void addBreadcrumb(String message) {
        // String.valueOf turns a null message into "null", so neither Log nor Sentry receives
        // null.
        Log.d(TAG, String.valueOf(message));
        Sentry.addBreadcrumb(String.valueOf(message));
    }

    public static void addBreadcrumbWithDetail(String message, String detail) {
        // The two parts are joined with no separator: "Upload failed: " and "timeout" give "Upload
        // failed: timeout".
        addBreadcrumb(message + detail);
    }

    public static void addTaggedBreadcrumb(String tag, String message) {
        Log.d(tag, String.valueOf(message));
        // The tag is both the Logcat tag and the breadcrumb's category.
        Sentry.addBreadcrumb(String.valueOf(message), tag);
    }

    /** Records the step as a breadcrumb without sending an event. */
    public static void logBreadcrumbOnly(String message) {
        // Built by hand so the breadcrumb carries INFO level; it is logged at info priority as
        // well.
        Breadcrumb breadcrumb = new Breadcrumb();
        breadcrumb.setMessage(String.valueOf(message));
        breadcrumb.setLevel(SentryLevel.INFO);
        Log.i(TAG, String.valueOf(message));
        Sentry.addBreadcrumb(breadcrumb);
    }

    public static void logError(Throwable throwable) {
        capture(SentryLevel.ERROR, null, throwable);
    }

    public static void logErrorWithMessage(Throwable throwable, String message) {
        capture(SentryLevel.ERROR, message, throwable);
    }

    public static void captureDebug(String message, Throwable throwable) {
        capture(SentryLevel.DEBUG, message, throwable);
    }

    public static void captureWarning(String message, Throwable throwable) {
        capture(SentryLevel.WARNING, message, throwable);
    }

    public static void captureError(String message, Throwable throwable) {
        capture(SentryLevel.ERROR, message, throwable);
    }

    public static void captureFatal(String message, Throwable throwable) {
        capture(SentryLevel.FATAL, message, throwable);
    }

    /** Sets the user that later reports belong to; a null email clears it. */
    public static void setSentryUser(String email, String id) {
        // The user is cleared only when both values are null; a null email with an id still sets a
        // user that has only the id.
        if (email == null && id == null) {
            Sentry.setUser(null);
            return;
        }
        User user = new User();
        user.setEmail(email);
        user.setId(id);
        Sentry.setUser(user);
    }

    /** Sets the stored user (if any) as the reports' user. */
    public static void applyUserContext(Context context) {
        User2 user = UserService.getUser(context);
        if (user == null) {
            setSentryUser(null, null);
        } else {
            // The numeric id is sent as text: 42 becomes "42".
            setSentryUser(user.getEmail(), String.valueOf(user.id));
        }
    }

    private static void capture(SentryLevel level, String message, Throwable throwable) {
        // DEBUG maps to Log.DEBUG and WARNING to Log.WARN; ERROR and FATAL both map to Log.ERROR.
        int priority = level == SentryLevel.DEBUG ? Log.DEBUG : level == SentryLevel.WARNING ? Log.WARN : Log.ERROR;
        // A null message prints as "null", and a null throwable gives an empty stack trace string.
        Log.println(priority, TAG, message + "\n" + Log.getStackTraceString(throwable));
        // With a throwable, the event carries its exception and stack trace; without one, it
        // carries only the level and the message.
        SentryEvent event = throwable != null ? new SentryEvent(throwable) : new SentryEvent();
        event.setLevel(level);
        if (message != null) {
            Message sentryMessage = new Message();
            sentryMessage.setMessage(message);
            event.setMessage(sentryMessage);
        }
        Sentry.captureEvent(event);
    }
}
