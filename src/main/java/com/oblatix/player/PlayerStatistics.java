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

}
