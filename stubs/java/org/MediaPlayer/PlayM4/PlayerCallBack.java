/* Stand-in for the PlayM4 native player's callback types (org.MediaPlayer.PlayM4, not served). */
package org.MediaPlayer.PlayM4;

/**
 * Callbacks a port calls from its decode thread.
 */
public class PlayerCallBack {

    /** A frame was shown. The stand-in hands no YUV buffer: data is null. */
    public interface PlayerDisplayCBEx {
        void onUpdate(int port, byte[] data, int width, int height);

        void onUpdateExtend(int port, byte[] data, int width, int height, int y, int u, int v, int strideY,
                int strideU, int strideV);
    }

    /** A file source reached its end. */
    public interface PlayerPlayEndCB {
        void onPlayEnd(int port, Object user);
    }

    /** An encrypted source needs its key (see Player.setSecretKey). */
    public interface PlayerEncryptTypeCB {
        void onEncryptTypeIsRequired(int type, Object user);
    }

    /** A file source finished building its index. */
    public interface PlayerFileRefCB {
        void onFileRefDone(Object user);
    }
}
