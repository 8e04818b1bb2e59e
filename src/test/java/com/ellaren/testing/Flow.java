package com.ellaren.testing;

import android.app.Activity;

import com.ellaren.api.LoginListener;
import com.ellaren.api.SignInHandler;
import com.ellaren.data.api.service.CameraLoadListener;
import com.ellaren.data.api.service.CameraService;
import com.ellaren.model.Camera2;
import com.ellaren.model.User2;

import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Test helpers: run the main looper while the app's background calls finish, and log in. */
public final class Flow {

    private Flow() {
    }

    /** Idles the main looper until the condition holds; fails after the timeout. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        ShadowLooper.idleMainLooper();
        until(condition, timeoutMs, ShadowLooper::idleMainLooper);
    }

    /**
     * Like waitFor, but lets the clock run 100 ms a round: the players' background loopers (such as
     * ExoPlayer's playback thread) only move on as the clock does.
     */
    public static void play(BooleanSupplier condition, long timeoutMs) {
        until(condition, timeoutMs, () -> ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS));
    }

    /** Rounds of a 20 ms sleep and then idle, until the condition holds; fails after the timeout. */
    private static void until(BooleanSupplier condition, long timeoutMs, Runnable idle) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in " + timeoutMs + " ms" + busyThreads());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle.run();
        }
    }

    /** The threads in the app's code or in an HTTP call, with their top frames, for a failed wait. */
    private static String busyThreads() {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            String name = entry.getKey().getName();
            String frames = Arrays.stream(entry.getValue()).map(String::valueOf)
                    .filter(frame -> !frame.contains("java.lang.invoke.")).limit(12).collect(Collectors.joining(", "));
            if (entry.getKey() != Thread.currentThread() && (name.startsWith("OkHttp http")
                    || Arrays.toString(entry.getValue()).matches(".*(\\[|, |/)(com\\.ellaren|com\\.alvobex|app)\\..*"))) {
                out.append("\n").append(name).append(" ").append(entry.getKey().getState()).append(": ").append(frames);
            }
        }
        return out.toString();
    }

    /** Idles the main looper for the given time, for background work with no visible end. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }

    /** Logs in through the app's own sign-in path, which stores the user; returns it. */
    public static User2 login(Activity activity, String email, String password) {
        final Object[] result = new Object[1];
        new SignInHandler(activity, new LoginListener() {
            @Override
            public void onAuthError(Object error) {
                result[0] = error == null ? "error" : error;
            }

            @Override
            public void onUser(User2 user) {
                result[0] = user;
            }
        }).execute(email, password);
        waitFor(() -> result[0] != null, 20000);
        if (!(result[0] instanceof User2)) {
            throw new AssertionError("login failed: " + result[0]);
        }
        return (User2) result[0];
    }

    /** Loads the user's cameras through the app's own loader (which stores them); returns one. */
    public static Camera2 camera(Activity activity, final int id) {
        final Camera2[] found = new Camera2[1];
        new CameraService(activity, new CameraLoadListener() {
            public void onUnauthorized() { }
            public void onError(List<Camera2> cached) { }
            public void onNoCameras(int retries) { }
            public void onLoaded(List<Camera2> cameras) {
                for (Camera2 camera : cameras) if (camera.getCameraId() == id) found[0] = camera;
            }
        }).execute();
        waitFor(() -> found[0] != null, 10000);
        return found[0];
    }
}
