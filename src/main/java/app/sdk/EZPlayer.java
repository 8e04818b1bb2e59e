/*
 * Puts a single set of playback controls over three back ends: an EZMediaPlayer, an NpcPlayer and
 * a StreamPlayer (liveStream) made in the constructor. Most calls choose by precedence: the npc
 * path when useNpcPlayer is set, then mediaPlayer if present, else liveStream; if none applies,
 * they return false or do nothing. For mediaPlayer, start and stop go through a single-thread
 * executor, so they run in call order off the caller's thread. Media player callbacks become
 * Handler messages through postMessage: 103 for errors, 134 then 102 on a size change, and 133
 * after a stop.
 */
package app.sdk;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import app.error.ErrorCodeHelper;
import app.error.ErrorInfo;
import app.log.LogUtil;
import app.stream.StreamPlayer;

import com.oblatix.npcsdk.NpcPlayer;
import com.oblatix.player.EZMediaPlayer;
import com.videogo.exception.BaseException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EZPlayer implements EZMediaPlayer.ErrorCallback, EZMediaPlayer.EventCallback, EZMediaPlayer.PlaybackListener {
    private EZMediaPlayer mediaPlayer;
    private StreamPlayer liveStream = null;
    private NpcPlayer npcPlayer;
    private Handler handler;
    private String url;
    private boolean useNpcPlayer = false;
    private SurfaceHolder surfaceHolder;
    private boolean audioEnabled = false;
    private ExecutorService executor;
    private SurfaceTexture surfaceTexture;

    /**
     * If StreamPlayer construction throws, the failure is logged and liveStream stays null, so the
     * calls that depend on it return false or do nothing.
     */
    public EZPlayer() {
        this.executor = Executors.newSingleThreadExecutor();
        try {
            this.liveStream = new StreamPlayer(null, null);
        } catch (BaseException e) {
            LogUtil.printErrStackTrace("EZPlayer", e.fillInStackTrace());
        }
    }

    @Override
    public boolean onError(EZMediaPlayer player, EZMediaPlayer.ErrorCode errorCode, int code) {
        LogUtil.warn("EZPlayer", "mediaplayer onError. error is " + errorCode + ", error code is " + code);
        // A timeout is reported as SDK-module code 400034, whatever code was passed; every other
        // error maps the player's own code under the player module.
        if (EZMediaPlayer.ErrorCode.MEDIA_ERROR_TIMEOUT == errorCode) {
            ErrorInfo info = ErrorCodeHelper.getErrorInfo(ErrorCodeHelper.MODULE_SDK, 400034);
            postMessage(103, info.errorCode, info);
        } else {
            ErrorInfo info = ErrorCodeHelper.getErrorInfo(ErrorCodeHelper.MODULE_PLAYER, code);
            postMessage(103, info.errorCode, info);
        }
        return false;
    }

    @Override
    public boolean onEvent(EZMediaPlayer player, EZMediaPlayer.InfoCode infoCode) {
        LogUtil.warn("EZPlayer", "mediaplayer onInfo. info is " + infoCode);
        // Posts 134 first, then 102. The payload is the video width and height joined by a colon: 1280 and 720
        // give "1280:720".
        if (EZMediaPlayer.InfoCode.MEDIA_INFO_VIDEO_SIZE_CHANGED == infoCode) {
            postMessage(134, 0, player.getVideoWidth() + ":" + player.getVideoHeight());
            postMessage(102, 0, null);
        }
        return true;
    }

    /**
     * Prefers mediaPlayer's current frame, then liveStream's capture; npcPlayer is never asked,
     * and with neither of the first two the result is null.
     */
    public Bitmap capture() {
        if (this.mediaPlayer != null) {
            return this.mediaPlayer.getCurrentFrame();
        }
        if (this.liveStream == null) {
            return null;
        }
        return this.liveStream.capture();
    }

    /**
     * shutdownNow tries to interrupt a running start or stop task and drops queued ones. When
     * mediaPlayer is set, only it is released and the method returns here.
     */
    public void release() {
        if (this.executor != null) {
            this.executor.shutdown();
            this.executor.shutdownNow();
            this.executor = null;
        }
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            return;
        }
        if (this.npcPlayer != null) {
            this.npcPlayer.release();
            this.npcPlayer = null;
        }
        if (this.liveStream != null) {
            this.liveStream.release();
            this.liveStream = null;
        }
    }

    /**
     * Without a handler the message is dropped without notice; Message.obtain takes a pooled
     * Message instead of allocating one.
     */
    protected void postMessage(int msgType, int arg1, Object obj) {
        if (this.handler != null) {
            Message msg = Message.obtain();
            msg.what = msgType;
            msg.arg1 = arg1;
            msg.obj = obj;
            this.handler.sendMessage(msg);
        }
    }

    /**
     * this.handler is stored only on the mediaPlayer branch. With liveStream the handler is
     * forwarded instead, so postMessage and start's npc path still see the old field.
     */
    public boolean setHandler(Handler handler) {
        if (this.mediaPlayer != null) {
            this.handler = handler;
            return true;
        } else if (this.liveStream == null) {
            return false;
        } else {
            this.liveStream.setHandler(handler);
            return true;
        }
    }

    /**
     * Forwards only to liveStream; the url field that start's npc path reads is left unchanged.
     */
    public void setUrl(String url) {
        if (this.liveStream != null) {
            this.liveStream.setUrl(url);
        }
    }

    /**
     * Passing the holder already held returns false and forwards nothing. If both the new and the
     * current holder are null, the check passes and null is forwarded. The holder is stored before
     * the branch, so a later start uses it on any path.
     */
    public boolean setSurfaceHolder(SurfaceHolder holder) {
        if (this.surfaceHolder != null && (holder == this.surfaceHolder)) {
            return false;
        }
        this.surfaceHolder = holder;
        if (this.npcPlayer != null) {
            this.npcPlayer.setSurface(holder);
            return true;
        } else if (this.mediaPlayer != null) {
            this.mediaPlayer.setSurfaceHolder(holder);
            return true;
        } else if (this.liveStream == null) {
            return false;
        } else {
            this.liveStream.setSurfaceHolder(holder);
            return true;
        }
    }

    /**
     * The device serial is the source that liveStream opens, as a URL given to setUrl is.
     */
    public void setDeviceSerial(String serial) {
        setUrl(serial);
    }

    /**
     * Closes the source opened for liveStream; setUrl or setDeviceSerial opens the next one.
     */
    public void close() {
        if (this.liveStream != null) {
            this.liveStream.close();
        }
    }

    public void setAudioEnabled(boolean enable) {
        if (this.liveStream != null) {
            this.liveStream.setAudioEnabled(enable);
        }
    }

    /**
     * The npc path builds a new NpcPlayer from url on every call and prefers surfaceTexture over
     * surfaceHolder when both are available.
     */
    public boolean start() {
        if (this.useNpcPlayer) {
            this.npcPlayer = NpcPlayer.create(this.url);
            this.npcPlayer.setHandler(this.handler);
            if (this.surfaceTexture != null) {
                this.npcPlayer.setSurface(this.surfaceTexture);
            } else {
                this.npcPlayer.setSurface(this.surfaceHolder);
            }
            this.npcPlayer.setAudioEnabled(this.audioEnabled);
            this.npcPlayer.start();
            return true;
        } else if (this.mediaPlayer != null) {
            this.executor.submit(new Runnable() {
                @Override
                public void run() {
                    // Re-checked when the task runs, since the field is read again off the
                    // caller's thread. The holder is applied just before play(), so the latest one is
                    // used.
                    if (EZPlayer.this.mediaPlayer != null) {
                        EZPlayer.this.mediaPlayer.setSurfaceHolder(EZPlayer.this.surfaceHolder);
                        EZPlayer.this.mediaPlayer.play();
                    }
                }
            });
            // True means the play task is queued, not that playback has begun.
            return true;
        } else if (this.liveStream == null) {
            return false;
        } else {
            this.liveStream.start();
            return true;
        }
    }

    /**
     * Only liveStream can pause; with mediaPlayer or npc playback and no liveStream, this returns
     * false.
     */
    public boolean pause() {
        if (this.liveStream == null) {
            return false;
        }
        this.liveStream.pause();
        return true;
    }

    public boolean stop() {
        // The npc player is discarded here; the next start creates a fresh one.
        if (this.useNpcPlayer && this.npcPlayer != null) {
            this.npcPlayer.release();
            this.npcPlayer = null;
            return true;
        } else if (this.mediaPlayer != null) {
            this.executor.submit(new Runnable() {
                @Override
                public void run() {
                    if (EZPlayer.this.mediaPlayer != null) {
                        EZPlayer.this.mediaPlayer.stop();
                        // 133 is posted only after stop() returns, on the executor thread.
                        EZPlayer.this.postMessage(133, 0, null);
                    }
                }
            });
            // As with start, true means only that the stop task is queued.
            return true;
        } else if (this.liveStream == null) {
            return false;
        } else {
            this.liveStream.stop();
            return true;
        }
    }

    /**
     * Only liveStream resumes; false when it is null.
     */
    public boolean resume() {
        if (this.liveStream == null) {
            return false;
        }
        this.liveStream.resume();
        return true;
    }
}
