/* Stand-in for the NPC protocol player (com.oblatix.npcsdk, native, not served). It "receives" the
 * URL's stream as generated packets and shows them through a PlayM4 port on the given surface. */
package com.oblatix.npcsdk;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.SurfaceHolder;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

/**
 * One playback of one URL. The handler gets message 102 when the first frame is shown.
 */
public class NpcPlayer {
    private static final long PACKET_INTERVAL_MS = 66;

    private final String url;
    private volatile Handler handler;
    private SurfaceHolder surfaceHolder;
    private SurfaceTexture surfaceTexture;
    private boolean audioEnabled;
    private int port = -1;
    private volatile boolean running;
    private volatile boolean firstFrameShown;
    private Thread receiver;

    private NpcPlayer(String url) {
        this.url = url;
    }

    public static NpcPlayer create(String url) {
        return new NpcPlayer(url);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setSurface(SurfaceHolder holder) {
        this.surfaceHolder = holder;
        this.surfaceTexture = null;
    }

    public void setSurface(SurfaceTexture texture) {
        this.surfaceTexture = texture;
        this.surfaceHolder = null;
    }

    public synchronized void setAudioEnabled(boolean enable) {
        audioEnabled = enable;
        if (port != -1) {
            if (enable) {
                Player.getInstance().playSound(port);
            } else {
                Player.getInstance().stopSound(port);
            }
        }
    }

    public synchronized boolean start() {
        if (running || url == null) {
            return running;
        }
        final Player player = Player.getInstance();
        port = player.getPort();
        if (port == -1) {
            return false;
        }
        player.setDisplayCBEx(port, new PlayerCallBack.PlayerDisplayCBEx() {
            @Override
            public void onUpdate(int p, byte[] data, int width, int height) {
                frameShown();
            }

            @Override
            public void onUpdateExtend(int p, byte[] data, int width, int height, int y, int u, int v, int strideY,
                    int strideU, int strideV) {
                frameShown();
            }
        });
        player.openStream(port, null, 0, 0);
        if (surfaceTexture != null) {
            player.playEx(port, surfaceTexture);
        } else {
            player.play(port, surfaceHolder);
        }
        if (audioEnabled) {
            player.playSound(port);
        }
        running = true;
        final int playPort = port;
        receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] packet = new byte[2048];
                while (running) {
                    // The packet is never filled, so the player gets the same 2048 zero bytes
                    // about 15 times a second (1000 / 66 ms); nothing is read from the URL.
                    player.inputData(playPort, packet, packet.length);
                    try {
                        Thread.sleep(PACKET_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "npc-" + url);
        receiver.setDaemon(true);
        receiver.start();
        return true;
    }

    /**
     * Stops receiving and frees the port; the object is not started again.
     */
    public synchronized void release() {
        running = false;
        if (receiver != null) {
            receiver.interrupt();
            receiver = null;
        }
        if (port != -1) {
            Player player = Player.getInstance();
            player.stop(port);
            player.closeStream(port);
            player.freePort(port);
            port = -1;
        }
    }

    private void frameShown() {
        if (firstFrameShown) {
            return;
        }
        firstFrameShown = true;
        Handler target = handler;
        if (target != null) {
            target.sendEmptyMessage(102);
        }
    }
}
