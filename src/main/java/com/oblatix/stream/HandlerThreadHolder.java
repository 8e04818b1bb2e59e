/*
 * Creates and starts one background-priority HandlerThread on construction and exposes its Looper,
 * so Handlers built on it run on that thread.
 */
package com.oblatix.stream;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

public class HandlerThreadHolder {
    HandlerThread handlerThread;

    HandlerThreadHolder() {
        handlerThread  = new HandlerThread("EZMediaPlayerHandler", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
    }

    public Looper getLooper() {
        return this.handlerThread.getLooper();
    }
}
