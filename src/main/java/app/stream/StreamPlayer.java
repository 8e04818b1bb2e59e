/*
 * Plays one live source by pairing a PlayM4 decoder port with a stream client. start takes a free
 * port, opens a stream on it and binds it to the surface, then hands the port to the client, whose
 * startPreview fills it. stop gives the port back but keeps the client for a later start; close
 * also drops the client. port == -1 is the shared sign that nothing plays, and every method that
 * touches the decoder checks it. The state-changing methods are synchronized, but the display
 * callback is not, which is why firstFrameShown is volatile and postMessage reads the handler only
 * once.
 */
package app.stream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import app.error.ErrorCodeHelper;
import app.error.ErrorInfo;
import app.log.LogUtil;
import app.sdk.SdkManager;

import com.oblatix.stream.EZStreamClientManager;
import com.oblatix.stream.StreamClient;
import com.videogo.exception.BaseException;

import org.MediaPlayer.PlayM4.Player;
import org.MediaPlayer.PlayM4.PlayerCallBack;

/**
 * Live player of one source (a stream URL or a device serial): a stream client feeds a PlayM4
 * port that draws on the SurfaceHolder. Reports to the handler as EZPlayer does: 134 ("w:h") and
 * 102 on the first frame, 103 with an ErrorInfo when the start fails.
 */
public class StreamPlayer {
    private static final String TAG = "StreamPlayer";
    private static final int STREAM_BUFFER_SIZE = 2 * 1024 * 1024;

    private final Player player;
    private String url;
    private SurfaceHolder surfaceHolder;
    private Handler handler;
    private boolean audioEnabled = false;
    private StreamClient client;
    /**
     * Held from a successful start until stop, or -1 when no port is held.
     */
    private int port = -1;
    /**
     * start resets it under the lock, but onFrame reads and sets it from the unsynchronized
     * display callback, hence volatile.
     */
    private volatile boolean firstFrameShown = false;

    /**
     * Both callback variants reduce to onFrame; only the frame size is used, never the pixel data.
     */
    private final PlayerCallBack.PlayerDisplayCBEx displayCallback = new PlayerCallBack.PlayerDisplayCBEx() {
        @Override
        public void onUpdate(int port, byte[] data, int width, int height) {
            onFrame(width, height);
        }

        @Override
        public void onUpdateExtend(int port, byte[] data, int width, int height, int y, int u, int v, int strideY,
                int strideU, int strideV) {
            onFrame(width, height);
        }
    };

    /**
     * Throws when no decoder is available.
     */
    public StreamPlayer(String url, SurfaceHolder surfaceHolder) throws BaseException {
        this.player = Player.getInstance();
        // Construction fails with code 400002 rather than keeping a null decoder, so later calls
        // need no null check.
        if (this.player == null) {
            throw new BaseException("no decoder available", 400002);
        }
        this.url = url;
        this.surfaceHolder = surfaceHolder;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public synchronized void setSurfaceHolder(SurfaceHolder holder) {
        this.surfaceHolder = holder;
        if (port != -1) {
            player.setVideoWindow(port, 0, holder);
        }
    }

    public synchronized void setAudioEnabled(boolean enable) {
        this.audioEnabled = enable;
        if (port != -1) {
            if (enable) {
                player.playSound(port);
            } else {
                player.stopSound(port);
            }
        }
    }

    /**
     * Opens a port, shows it on the surface and starts the live stream of the source. Does
     * nothing while already playing.
     */
    public synchronized void start() {
        // A second start while a port is held returns here instead of opening another port.
        if (port != -1) {
            return;
        }
        if (url == null) {
            fail(400003, "no source set");
            return;
        }
        port = player.getPort();
        if (port == -1) {
            fail(400004, "no free player port");
            return;
        }
        // Cleared on each start, so the first frame of every start posts 134 and 102 again.
        firstFrameShown = false;
        // The callback is attached before openStream and play, so the first decoded frame reaches
        // onFrame.
        player.setDisplayCBEx(port, displayCallback);
        // play is tried only when openStream succeeded. The error is read while the port is still
        // held, because freePort gives the port back and resets it to -1.
        if (!player.openStream(port, null, 0, STREAM_BUFFER_SIZE) || !player.play(port, surfaceHolder)) {
            int error = player.getLastError(port);
            freePort();
            fail(error, "player start failed");
            return;
        }
        if (audioEnabled) {
            player.playSound(port);
        }
        // The client outlives stop and is reused by later starts; only close drops it, so a url
        // given by setUrl is used the next time a client is created.
        if (client == null) {
            client = EZStreamClientManager.create(SdkManager.application).createClient(url);
        }
        client.setPlayPort(port);
        int result = client.startPreview();
        // A non-zero result is reported through fail as a player-module code, after the port is
        // given back.
        if (result != 0) {
            freePort();
            fail(result, "stream start failed");
        }
    }

    public synchronized void stop() {
        if (client != null) {
            client.stopPreview();
            client.setPlayPort(-1);
        }
        freePort();
    }

    public synchronized void pause() {
        if (port != -1) {
            player.pause(port, 1);
        }
    }

    public synchronized void resume() {
        if (port != -1) {
            player.pause(port, 0);
        }
    }

    /**
     * Stops and drops the stream client of the current source.
     */
    public synchronized void close() {
        stop();
        if (client != null) {
            client.unregister();
            client = null;
        }
    }

    public synchronized void release() {
        close();
        handler = null;
    }

    /**
     * The shown frame, or null before the first one.
     */
    public synchronized Bitmap capture() {
        if (port == -1) {
            return null;
        }
        Player.MPInteger width = new Player.MPInteger();
        Player.MPInteger height = new Player.MPInteger();
        if (!player.getPictureSize(port, width, height)) {
            return null;
        }
        // The buffer is width * height * 3 / 2 bytes, so a 1920x1080 picture gives 3,110,400.
        // getJPEG writes the picture into it, and jpegSize says how many of those bytes to decode.
        int size = width.value * height.value * 3 / 2;
        byte[] buffer = new byte[size];
        Player.MPInteger jpegSize = new Player.MPInteger();
        if (!player.getJPEG(port, buffer, size, jpegSize)) {
            return null;
        }
        return BitmapFactory.decodeByteArray(buffer, 0, jpegSize.value);
    }

    private void freePort() {
        if (port != -1) {
            player.stop(port);
            player.closeStream(port);
            player.freePort(port);
            port = -1;
        }
    }

    private void onFrame(int width, int height) {
        // Only the first frame of a start is reported; a 1280x720 frame posts 134 with "1280:720",
        // then 102.
        if (firstFrameShown) {
            return;
        }
        firstFrameShown = true;
        postMessage(134, 0, width + ":" + height);
        postMessage(102, 0, null);
    }

    private void fail(int code, String reason) {
        LogUtil.warn(TAG, reason + " (" + code + ") for " + url);
        // Module 31 keeps the code and describes it as "player error " + code, so arg1 and the
        // ErrorInfo carry the same number.
        ErrorInfo info = ErrorCodeHelper.getErrorInfo(ErrorCodeHelper.MODULE_PLAYER, code);
        postMessage(103, info.errorCode, info);
    }

    private void postMessage(int what, int arg1, Object obj) {
        // The handler is read once into a local, so release clearing the field between the check
        // and sendMessage cannot cause a null call. With no handler the message is dropped.
        Handler target = handler;
        if (target != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.obj = obj;
            target.sendMessage(msg);
        }
    }
}
