package com.ellaren.testing;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Starts the stand-in backend for tests (stubs/backend, class backend.BackendServer) once per test
 * JVM, as its own process on port 443, and resets its state. It must run outside the Robolectric
 * sandbox, whose network stack resets a server started inside it. The process is destroyed when the
 * JVM exits (and stops by itself if the JVM dies). Its output goes to target/backend.log.
 * The test JVM reaches it through -Djdk.net.hosts.file=target/hosts and trusts it through
 * -Djavax.net.ssl.trustStore=target/backend.p12 (both made by the build).
 */
public final class Backend {

    private static final int PORT = 443;
    /** The loopback address the hosts file maps the backend's names to (setting backend.address). */
    private static final String ADDRESS = System.getProperty("backend.address", "127.0.0.1");
    /** JVM-wide mark: every Robolectric sandbox has its own copy of this class, not of System. */
    private static final String STARTED = "com.ellaren.testing.Backend.started";
    private static final long START_TIMEOUT_MS = 30_000;

    private Backend() {
    }

    /** Starts the backend unless it already runs (started by this JVM, or listening already). */
    public static synchronized void start() {
        if (System.getProperty(STARTED) != null) return;
        if (accepts()) {
            System.err.println("Backend: port " + PORT + " already answers; using that server");
            System.setProperty(STARTED, "reused");
            return;
        }
        File base = new File(System.getProperty("basedir", System.getProperty("user.dir")));
        File log = new File(System.getProperty("backend.log", new File(base, "target/backend.log").getPath()));
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder builder = new ProcessBuilder(java,
                "-Dbackend.parentPid=" + ProcessHandle.current().pid(),
                "-Dbackend.address=" + ADDRESS,
                "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"),
                "backend.BackendServer", String.valueOf(PORT),
                new File(base, "target/backend.p12").getPath(), "changeit",
                new File(base, "stubs/backend/seed.json").getPath());
        builder.redirectErrorStream(true).redirectOutput(log);
        final Process process;
        try {
            process = builder.start();
        } catch (IOException e) {
            throw new IllegalStateException("Backend: cannot start " + java, e);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long deadline = System.currentTimeMillis() + START_TIMEOUT_MS;
        while (!accepts()) {
            if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                process.destroy();
                throw new IllegalStateException("Backend: server did not start; log:\n" + read(log));
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        System.setProperty(STARTED, "started");
    }

    /** Starts the backend if needed, then reloads its seed (all state, sessions included). */
    public static void reset() {
        start();
        Request request = new Request.Builder()
                .url("https://portal.example/__stub/reset")
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "{}"))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IllegalStateException("Backend: reset answered " + response.code());
            }
        } catch (IOException e) {
            throw new IllegalStateException("Backend: reset failed", e);
        }
    }

    private static boolean accepts() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ADDRESS, PORT), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String read(File log) {
        try {
            return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "(no log: " + e.getMessage() + ")";
        }
    }
}
