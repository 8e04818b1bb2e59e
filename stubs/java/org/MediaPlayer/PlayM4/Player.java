/* Stand-in for the PlayM4 native player/decoder (org.MediaPlayer.PlayM4, not served). It keeps
 * player ports with a file or stream source and, while a port plays, "decodes" every input packet
 * (a file source: a 15 fps clock for 30 s) into a generated frame that it draws on the port's
 * SurfaceHolder or SurfaceTexture. No native library. */
package org.MediaPlayer.PlayM4;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Port-based player. Every call takes the port from getPort; a call on a port that is not
 * allocated fails and getLastError then gives ERROR_PORT.
 */
public class Player {
    public static final int ERROR_NONE = 0;
    public static final int ERROR_PORT = 1;
    public static final int ERROR_ORDER = 2;
    public static final int ERROR_OPEN_FILE = 3;
    public static final int ERROR_BUFFER = 4;

    private static final int MAX_PORTS = 32;
    private static final int FRAME_WIDTH = 640;
    private static final int FRAME_HEIGHT = 360;
    private static final long FILE_FRAME_MS = 66;
    private static final int FILE_FRAMES = 15 * 30;
    private static final int STREAM_PACKETS = 64;

    private static final int SOURCE_NONE = 0;
    private static final int SOURCE_FILE = 1;
    private static final int SOURCE_STREAM = 2;

    /** An int out-parameter. */
    public static class MPInteger {
        public int value;
    }

    /** The play time of the shown frame; month is 1-12. */
    public static class MPSystemTime {
        public int year;
        public int month;
        public int day;
        public int hour;
        public int min;
        public int sec;
        public int ms;
    }

    private static Player instance;
    private final Port[] ports = new Port[MAX_PORTS];

    public static synchronized Player getInstance() {
        if (instance == null) {
            instance = new Player();
        }
        return instance;
    }

    /**
     * Allocates a free port; -1 when all are in use.
     */
    public synchronized int getPort() {
        for (int i = 0; i < MAX_PORTS; i++) {
            if (ports[i] == null) {
                ports[i] = new Port(i);
                return i;
            }
        }
        return -1;
    }

    public boolean freePort(int port) {
        Port p;
        synchronized (this) {
            p = find(port);
            if (p == null) {
                return false;
            }
            ports[port] = null;
        }
        p.stopDecoding();
        return true;
    }

    public int getLastError(int port) {
        Port p = find(port);
        return p == null ? ERROR_PORT : p.lastError;
    }

    public boolean setFileRefCB(int port, PlayerCallBack.PlayerFileRefCB callback) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        p.fileRefCallback = callback;
        return true;
    }

    public boolean openFile(int port, String path) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        if (p.source != SOURCE_NONE) {
            return p.fail(ERROR_ORDER);
        }
        // The file is only checked to be a regular file and is never read, so any file plays the
        // same generated 30 s clip; the real PlayM4 player shows the file's own video.
        if (path == null || !new File(path).isFile()) {
            return p.fail(ERROR_OPEN_FILE);
        }
        p.source = SOURCE_FILE;
        p.frameCount = 0;
        if (p.fileRefCallback != null) {
            p.fileRefCallback.onFileRefDone(null);
        }
        return true;
    }

    public boolean closeFile(int port) {
        return closeSource(port, SOURCE_FILE);
    }

    /**
     * Opens the port for data given through inputData. The header and buffer size are accepted
     * as given; the stand-in buffers up to 64 packets.
     */
    public boolean openStream(int port, byte[] header, int headerLength, int bufferSize) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        if (p.source != SOURCE_NONE) {
            return p.fail(ERROR_ORDER);
        }
        p.source = SOURCE_STREAM;
        p.frameCount = 0;
        p.packets.clear();
        return true;
    }

    public boolean closeStream(int port) {
        return closeSource(port, SOURCE_STREAM);
    }

    /**
     * Queues one packet of a stream source; false when the buffer is full.
     */
    public boolean inputData(int port, byte[] data, int length) {
        Port p = find(port);
        if (p == null || data == null) {
            return false;
        }
        if (p.source != SOURCE_STREAM) {
            return p.fail(ERROR_ORDER);
        }
        byte[] packet = new byte[Math.max(0, Math.min(length, data.length))];
        System.arraycopy(data, 0, packet, 0, packet.length);
        if (!p.packets.offer(packet)) {
            return p.fail(ERROR_BUFFER);
        }
        synchronized (p) {
            p.receivedBytes += packet.length;
        }
        return true;
    }

    public boolean setDisplayCBEx(int port, PlayerCallBack.PlayerDisplayCBEx callback) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        p.displayCallback = callback;
        return true;
    }

    public boolean setFileEndCB(int port, PlayerCallBack.PlayerPlayEndCB callback) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        p.fileEndCallback = callback;
        return true;
    }

    /**
     * Hardware decoding on (1) or off (0); the stand-in decodes the same either way.
     */
    public boolean setHardDecode(int port, int enable) {
        return find(port) != null;
    }

    /**
     * Low-latency display on (1) or off (0); the stand-in shows every frame at once either way.
     */
    public boolean setLowLatency(int port, int enable) {
        return find(port) != null;
    }

    /**
     * Shows (1) or hides (0) one kind of private data (a bit of 1..32); the stand-in draws none.
     */
    public boolean renderPrivateData(int port, int type, int show) {
        return find(port) != null;
    }

    public boolean setEncryptTypeCallBack(int port, int type, PlayerCallBack.PlayerEncryptTypeCB callback) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        p.encryptCallback = callback;
        return true;
    }

    /**
     * Sets the decryption key; keyBits is the key length in bits.
     */
    public boolean setSecretKey(int port, int type, byte[] key, int keyBits) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        if (key == null || keyBits != key.length * 8) {
            return p.fail(ERROR_ORDER);
        }
        p.secretKey = key.clone();
        return true;
    }

    public boolean play(int port, SurfaceHolder holder) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        p.holder = holder;
        p.textureSurface = null;
        return startDecoding(p);
    }

    public boolean playEx(int port, SurfaceTexture texture) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        p.holder = null;
        p.textureSurface = texture != null ? new Surface(texture) : null;
        return startDecoding(p);
    }

    public boolean setVideoWindow(int port, int region, SurfaceHolder holder) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        p.holder = holder;
        p.textureSurface = null;
        return true;
    }

    public boolean setVideoWindow(int port, int region, SurfaceTexture texture) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        p.holder = null;
        p.textureSurface = texture != null ? new Surface(texture) : null;
        return true;
    }

    /**
     * Pauses (1) or resumes (0) decoding; a paused stream keeps its packets.
     */
    public boolean pause(int port, int pause) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        p.paused = pause != 0;
        return true;
    }

    /**
     * Drops the buffered packets; every buffer type shares the one packet queue here.
     */
    public boolean resetBuffer(int port, int bufferType) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        p.packets.clear();
        return true;
    }

    /**
     * The bytes that came in through inputData since the previous call (any buffer type).
     */
    public int getBufferValue(int port, int bufferType) {
        Port p = find(port);
        if (p == null) {
            return 0;
        }
        synchronized (p) {
            int value = (int) Math.min(Integer.MAX_VALUE, p.receivedBytes);
            p.receivedBytes = 0;
            return value;
        }
    }

    public boolean stop(int port) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        p.stopDecoding();
        return true;
    }

    public boolean playSound(int port) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        p.sound = true;
        return true;
    }

    public boolean stopSound(int port) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        p.sound = false;
        return true;
    }

    public boolean enableFEC(int port) {
        return find(port) != null;
    }

    /**
     * Copies the shown frame as JPEG into buffer; jpegSize gets its length. Fails before the
     * first frame or when buffer is too small.
     */
    public boolean getJPEG(int port, byte[] buffer, int size, MPInteger jpegSize) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        Bitmap frame = p.lastFrame;
        if (frame == null) {
            return p.fail(ERROR_ORDER);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 85, out);
        byte[] jpeg = out.toByteArray();
        if (buffer == null || jpeg.length > Math.min(size, buffer.length)) {
            return p.fail(ERROR_BUFFER);
        }
        System.arraycopy(jpeg, 0, buffer, 0, jpeg.length);
        jpegSize.value = jpeg.length;
        return true;
    }

    public boolean getSystemTime(int port, MPSystemTime time) {
        Port p = find(port);
        if (p == null || p.lastFrame == null) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(p.lastFrameTime);
        time.year = calendar.get(Calendar.YEAR);
        time.month = calendar.get(Calendar.MONTH) + 1;
        time.day = calendar.get(Calendar.DAY_OF_MONTH);
        time.hour = calendar.get(Calendar.HOUR_OF_DAY);
        time.min = calendar.get(Calendar.MINUTE);
        time.sec = calendar.get(Calendar.SECOND);
        time.ms = calendar.get(Calendar.MILLISECOND);
        return true;
    }

    /**
     * The size of the shown frame; 0 x 0 before the first frame.
     */
    public boolean getPictureSize(int port, MPInteger width, MPInteger height) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        boolean shown = p.lastFrame != null;
        width.value = shown ? FRAME_WIDTH : 0;
        height.value = shown ? FRAME_HEIGHT : 0;
        return shown;
    }

    private synchronized Port find(int port) {
        return port >= 0 && port < MAX_PORTS ? ports[port] : null;
    }

    private boolean closeSource(int port, int source) {
        Port p = find(port);
        if (p == null) {
            return false;
        }
        if (p.source != source) {
            return p.fail(ERROR_ORDER);
        }
        p.stopDecoding();
        p.source = SOURCE_NONE;
        p.packets.clear();
        return true;
    }

    private boolean startDecoding(final Port p) {
        if (p.source == SOURCE_NONE) {
            return p.fail(ERROR_ORDER);
        }
        synchronized (p) {
            if (p.decoder != null) {
                return true;
            }
            p.playing = true;
            p.decoder = new Thread(new Runnable() {
                @Override
                public void run() {
                    decode(p);
                }
            }, "PlayM4-port-" + p.id);
            p.decoder.setDaemon(true);
            p.decoder.start();
        }
        return true;
    }

    private void decode(Port p) {
        while (p.playing && p.decoder == Thread.currentThread()) {
            try {
                if (p.paused) {
                    Thread.sleep(50);
                    continue;
                }
                if (p.source == SOURCE_STREAM) {
                    // The packet's bytes are thrown away and each packet makes exactly one frame,
                    // whatever it holds; the real decoder parses the stream data, and the number
                    // of frames it yields depends on that data.
                    if (p.packets.poll(100, TimeUnit.MILLISECONDS) == null) {
                        continue;
                    }
                } else {
                    Thread.sleep(FILE_FRAME_MS);
                    if (p.frameCount >= FILE_FRAMES) {
                        p.playing = false;
                        if (p.fileEndCallback != null) {
                            p.fileEndCallback.onPlayEnd(p.id, null);
                        }
                        break;
                    }
                }
            } catch (InterruptedException e) {
                break;
            }
            p.frameCount++;
            long now = System.currentTimeMillis();
            Bitmap frame = renderFrame(p.frameCount, now);
            p.lastFrame = frame;
            p.lastFrameTime = now;
            draw(p, frame);
            if (p.displayCallback != null) {
                p.displayCallback.onUpdate(p.id, null, FRAME_WIDTH, FRAME_HEIGHT);
            }
        }
        synchronized (p) {
            if (p.decoder == Thread.currentThread()) {
                p.decoder = null;
            }
        }
    }

    private static Bitmap renderFrame(int frameNumber, long time) {
        Bitmap bitmap = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.HSVToColor(new float[]{(frameNumber * 2) % 360, 0.45f, 0.55f}));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(28f);
        String text = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date(time));
        canvas.drawText(text, 24f, FRAME_HEIGHT - 24f, paint);
        return bitmap;
    }

    /**
     * Draws the frame scaled to the whole surface. A surface that is not ready drops the frame.
     */
    private static void draw(Port p, Bitmap frame) {
        SurfaceHolder holder = p.holder;
        Surface surface = p.textureSurface;
        try {
            if (holder != null) {
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.drawBitmap(frame, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                    holder.unlockCanvasAndPost(canvas);
                }
            } else if (surface != null && surface.isValid()) {
                Canvas canvas = surface.lockCanvas(null);
                if (canvas != null) {
                    canvas.drawBitmap(frame, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                    surface.unlockCanvasAndPost(canvas);
                }
            }
        } catch (RuntimeException e) {
            // The surface went away between the check and the draw.
        }
    }

    private static class Port {
        final int id;
        final LinkedBlockingQueue<byte[]> packets = new LinkedBlockingQueue<>(STREAM_PACKETS);
        volatile int lastError = ERROR_NONE;
        volatile int source = SOURCE_NONE;
        volatile SurfaceHolder holder;
        volatile Surface textureSurface;
        volatile PlayerCallBack.PlayerDisplayCBEx displayCallback;
        volatile PlayerCallBack.PlayerPlayEndCB fileEndCallback;
        volatile PlayerCallBack.PlayerEncryptTypeCB encryptCallback;
        volatile PlayerCallBack.PlayerFileRefCB fileRefCallback;
        volatile byte[] secretKey;
        volatile boolean paused;
        volatile boolean sound;
        volatile boolean playing;
        volatile Bitmap lastFrame;
        volatile long lastFrameTime;
        int frameCount;
        long receivedBytes;
        volatile Thread decoder;

        Port(int id) {
            this.id = id;
        }

        boolean fail(int error) {
            lastError = error;
            return false;
        }

        void stopDecoding() {
            Thread thread;
            synchronized (this) {
                playing = false;
                thread = decoder;
                decoder = null;
            }
            if (thread != null && thread != Thread.currentThread()) {
                thread.interrupt();
            }
        }
    }
}
