package com.oblatix.stream;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide owner of the stream clients and of the task thread the players run their timers
 * and callbacks on.
 */
public class EZStreamClientManager {
    /**
     * Receives the native stream layer's log lines.
     */
    public interface LogCallback {
        void onLog(int level, String msg);
    }

    static EZStreamClientManager instance;

    /**
     * When set, live players arm a per-stream-type header timeout instead of the prepare timeout.
     */
    public boolean useHeaderTimeout = false;

    private HandlerThreadHolder taskMgr;
    private final List<StreamClient> clients = new ArrayList<>();

    private EZStreamClientManager() {
    }

    /**
     * The first call creates the manager; the context is not kept.
     */
    public static synchronized EZStreamClientManager create(Context context) {
        if (instance == null) {
            instance = new EZStreamClientManager();
        }
        return instance;
    }

    /**
     * Switches the Java (EZLog) and native log output together.
     */
    public void setLogPrintEnable(boolean enable) {
        EZLog.enabled = enable;
        NativeApi.setLogPrintEnable(enable);
    }

    public void setLogCallback(LogCallback callback) {
        NativeApi.setLogCallback(callback);
    }

    public synchronized HandlerThreadHolder getTaskMgr() {
        if (taskMgr == null) {
            taskMgr = new HandlerThreadHolder();
        }
        return taskMgr;
    }

    public synchronized StreamClient createClient(String serial) {
        NativeStreamClient client = new NativeStreamClient(NativeApi.createClient(serial));
        clients.add(client);
        return client;
    }

    /**
     * Frees the client's native side; the client object keeps its handle value.
     */
    public synchronized void removeClient(StreamClient client) {
        if (clients.remove(client) && client instanceof NativeStreamClient) {
            NativeApi.destroyClient(((NativeStreamClient) client).nativeHandle);
        }
    }
}
