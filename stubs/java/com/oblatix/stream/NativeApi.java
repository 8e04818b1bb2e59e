/* Stand-in for the stream client's native layer (NativeApi, JNI, not served). A client is a
 * simulated device stream: while it previews, plays back or downloads, a thread produces about 15
 * packets a second and feeds them into the PlayM4 port set with setPlayPort, as the native client
 * feeds its player. No native library. */
package com.oblatix.stream;

import android.util.Log;

import org.MediaPlayer.PlayM4.Player;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static entry points keyed by the client handle from createClient. Int results are status
 * codes: 0 = done, 2 = unknown handle, 3 = already streaming, 4 = device offline.
 */
public class NativeApi {
    private static final int OK = 0;
    private static final int ERROR_HANDLE = 2;
    private static final int ERROR_STATE = 3;
    private static final int ERROR_OFFLINE = 4;
    private static final long PACKET_INTERVAL_MS = 66;
    private static final int PACKET_SIZE = 4096;

    private static final Map<Long, Client> clients = new HashMap<>();
    private static final Set<String> offlineDevices = ConcurrentHashMap.newKeySet();
    private static long nextHandle = 1;
    private static volatile boolean logPrint = true;
    private static volatile EZStreamClientManager.LogCallback logCallback;

    /**
     * The simulated device's power switch: a device switched off refuses to stream (status 4)
     * until it is switched on again.
     */
    public static void setDeviceOnline(String serial, boolean online) {
        if (online) {
            offlineDevices.remove(serial);
        } else {
            offlineDevices.add(serial);
        }
    }

    public static void setLogPrintEnable(boolean enable) {
        logPrint = enable;
    }

    public static void setLogCallback(EZStreamClientManager.LogCallback callback) {
        logCallback = callback;
    }

    public static synchronized long createClient(String serial) {
        long handle = nextHandle++;
        clients.put(handle, new Client(serial));
        log("createClient " + serial + " -> " + handle);
        return handle;
    }

    public static void destroyClient(long handle) {
        Client client;
        synchronized (NativeApi.class) {
            client = clients.remove(handle);
        }
        if (client != null) {
            client.stopStream();
            log("destroyClient " + handle);
        }
    }

    public static int setCallback(long handle, EZStreamCallback callback) {
        Client client = find(handle);
        if (client == null) {
            return ERROR_HANDLE;
        }
        client.callback = callback;
        return OK;
    }

    public static int updateParam(long handle, InitParam param) {
        Client client = find(handle);
        if (client == null) {
            return ERROR_HANDLE;
        }
        client.param = param;
        return OK;
    }

    public static void setPlayPort(long handle, int port) {
        Client client = find(handle);
        if (client != null) {
            client.playPort = port;
        }
    }

    public static void setDataCallback2Java(long handle, boolean enable) {
        Client client = find(handle);
        if (client != null) {
            client.dataToJava = enable;
        }
    }

    public static int startPreview(long handle) {
        return start(handle, "preview");
    }

    public static int stopPreview(long handle) {
        return stop(handle);
    }

    public static int startPlayback(long handle, String startTime, String stopTime, String session) {
        return start(handle, "playback " + startTime + "-" + stopTime);
    }

    public static int stopPlayback(long handle) {
        return stop(handle);
    }

    public static int startDownloadFromCloud(long handle, DownloadCloudParam param) {
        return start(handle, "cloud download");
    }

    public static int stopDownloadFromCloud(long handle) {
        return stop(handle);
    }

    /**
     * The stream's times as JSON: "a" = bytes sent, "b" and "c" = start and end of the stream in
     * microseconds (c is 0 while streaming); null before the first start.
     */
    public static String getPlayInfo(long handle) {
        Client client = find(handle);
        if (client == null || client.startMicros == 0) {
            return null;
        }
        return "{\"a\":" + client.bytesSent + ",\"b\":" + client.startMicros + ",\"c\":" + client.endMicros + "}";
    }

    /**
     * The link the stream runs on; the simulated stream always uses type 0, -1 while idle.
     */
    public static int getClientType(long handle) {
        Client client = find(handle);
        return client != null && client.streaming ? 0 : -1;
    }

    private static synchronized Client find(long handle) {
        return clients.get(handle);
    }

    private static int start(long handle, String kind) {
        Client client = find(handle);
        if (client == null) {
            return ERROR_HANDLE;
        }
        if (offlineDevices.contains(client.serial)) {
            return ERROR_OFFLINE;
        }
        if (!client.startStream()) {
            return ERROR_STATE;
        }
        log(kind + " started for " + client.serial);
        return OK;
    }

    private static int stop(long handle) {
        Client client = find(handle);
        if (client == null) {
            return ERROR_HANDLE;
        }
        client.stopStream();
        return OK;
    }

    private static void log(String msg) {
        if (logPrint) {
            Log.d("NativeApi", msg);
        }
        EZStreamClientManager.LogCallback callback = logCallback;
        if (callback != null) {
            callback.onLog(Log.DEBUG, msg);
        }
    }

    private static class Client {
        final String serial;
        volatile EZStreamCallback callback;
        volatile InitParam param;
        volatile int playPort = -1;
        volatile boolean dataToJava;
        volatile boolean streaming;
        volatile long bytesSent;
        volatile long startMicros;
        volatile long endMicros;
        Thread thread;

        Client(String serial) {
            this.serial = serial;
        }

        synchronized boolean startStream() {
            if (streaming) {
                return false;
            }
            streaming = true;
            bytesSent = 0;
            startMicros = System.currentTimeMillis() * 1000;
            endMicros = 0;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    produce();
                }
            }, "stream-" + serial);
            thread.setDaemon(true);
            thread.start();
            return true;
        }

        synchronized void stopStream() {
            if (!streaming) {
                return;
            }
            streaming = false;
            endMicros = System.currentTimeMillis() * 1000;
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
        }

        /**
         * Sends numbered packets to the play port until the stream stops; packets are dropped
         * while no port is set.
         */
        void produce() {
            byte[] packet = new byte[PACKET_SIZE];
            int sequence = 0;
            while (streaming) {
                packet[0] = (byte) (sequence >> 24);
                packet[1] = (byte) (sequence >> 16);
                packet[2] = (byte) (sequence >> 8);
                packet[3] = (byte) sequence;
                sequence++;
                int port = playPort;
                if (port >= 0 && Player.getInstance().inputData(port, packet, packet.length)) {
                    bytesSent += packet.length;
                }
                try {
                    Thread.sleep(PACKET_INTERVAL_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
