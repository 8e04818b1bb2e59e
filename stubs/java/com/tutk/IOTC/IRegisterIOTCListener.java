/* Stand-in for the TUTK IOTC SDK (com.tutk.IOTC, not served): the listener a Camera reports to. */
package com.tutk.IOTC;

import android.graphics.Bitmap;

/**
 * Camera events, all called on the camera's background threads. States: 1 connecting,
 * 2 connected, 5 wrong password, 8 connection failed.
 */
public interface IRegisterIOTCListener {

    /** A decoded frame of a shown channel. */
    void receiveFrameData(Camera camera, int channel, Bitmap frame);

    /** Stream figures of a shown channel, about once a second. */
    void receiveFrameInfo(Camera camera, int channel, long bitRate, int frameRate, int onlineCount,
            int frameCount, int incompleteFrameCount);

    /** The session state changed. */
    void receiveSessionInfo(Camera camera, int state);

    /** The state of a channel changed. */
    void receiveChannelInfo(Camera camera, int channel, int state);

    /** A reply or event of the given IOCtrl type arrived. */
    void receiveIOCtrlData(Camera camera, int channel, int type, byte[] data);
}
