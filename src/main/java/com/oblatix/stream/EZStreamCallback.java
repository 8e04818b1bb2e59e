package com.oblatix.stream;

/**
 * What the stream client calls on the player it feeds: stop when the stream has to end.
 */
public interface EZStreamCallback {

    void stop();
}
