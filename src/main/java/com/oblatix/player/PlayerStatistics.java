package com.oblatix.player;

/**
 * Package-private counters, all zero at start. Nothing in this class updates them.
 */
public class PlayerStatistics {
    long frameCount = 0;

    long byteCount = 0;

    long lostFrameCount = 0;

    long decodeTimeMs = 0;

    int fpsCount = 0;

    long timestamp = 0;

    // Stall tracking of the shared monitor thread: play start, idle 10 ms ticks since the last
    // data, time of the last data and the stall time summed per stall length.
    long startTime = 0;

    int idleCount = 0;

    long lastDataTime = 0;

    long shortStallTime = 0;

    long mediumStallTime = 0;

    long longStallTime = 0;

}
