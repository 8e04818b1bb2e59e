/*
 * An EZStreamCallback whose stop, setSound and getState never return normally, so callers of this
 * instance get an unchecked exception instead of a value.
 */
package com.oblatix.player;

import com.oblatix.stream.EZStreamCallback;

/**
 *  Callback stub: every method throws a NullPointerException
 */
public class PlayerCallback implements EZStreamCallback {
    public void setSound(boolean b) {
        throw new NullPointerException();
    }

    public int getState() {
        throw new NullPointerException();
    }

    @Override
    public void stop() {
        throw new NullPointerException();
    }
}
