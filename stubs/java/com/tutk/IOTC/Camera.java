/* Stand-in for the TUTK IOTC SDK's Camera (com.tutk.IOTC, not served). It simulates a P2P camera:
 * connect by UID, start a channel with the viewer password (a wrong one gives channel state 5; a
 * new camera's password is "admin"), answer the IOCtrl requests in AVIOCTRLDEFs with the reply
 * layouts described there while keeping the values it was set to, and, while a channel is shown,
 * deliver generated frames to the registered listeners on a background thread. The simulated
 * devices live as long as the process and are shared by every Camera with the same UID. */
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One connection to a camera. Requests run in call order on the camera's command thread; every
 * listener call comes from a background thread.
 */
public class Camera {
    public static final int CONNECTION_STATE_CONNECTING = 1;
    public static final int CONNECTION_STATE_CONNECTED = 2;
    public static final int CONNECTION_STATE_WRONG_PASSWORD = 5;
    public static final int CONNECTION_STATE_CONNECT_FAILED = 8;

    private static final int FRAME_WIDTH = 640;
    private static final int FRAME_HEIGHT = 360;
    private static final long CONNECT_DELAY_MS = 200;

    private static final Map<String, Device> devices = new HashMap<>();
    private static final Map<Integer, String> sessions = new HashMap<>();
    private static int nextSessionId = 0;
    private static boolean initialized = false;

    private final CopyOnWriteArrayList<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<>();
    private final ThreadPoolExecutor commands = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), runnable -> {
                Thread thread = new Thread(runnable, "IOTC-camera");
                thread.setDaemon(true);
                return thread;
            });
    private final Set<Integer> startedChannels = ConcurrentHashMap.newKeySet();
    private final Set<Integer> shownChannels = ConcurrentHashMap.newKeySet();
    private final Set<Integer> listeningChannels = ConcurrentHashMap.newKeySet();
    private volatile Device device;
    private volatile int sessionId = -1;
    private volatile Bitmap lastFrame;
    private Thread frameThread;

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void init() {
        // Only sets the flag: no native module is started, and connect and start work whether or
        // not init has been called.
        initialized = true;
    }

    static synchronized String sessionUid(int sessionId) {
        return sessions.get(sessionId);
    }

    private static synchronized Device deviceFor(String uid) {
        Device found = devices.get(uid);
        if (found == null) {
            found = new Device(uid);
            devices.put(uid, found);
        }
        return found;
    }

    private static synchronized int openSession(String uid) {
        int id = nextSessionId++;
        sessions.put(id, uid);
        return id;
    }

    private static synchronized void closeSession(int id) {
        sessions.remove(id);
    }

    public boolean registerIOTCListener(IRegisterIOTCListener listener) {
        return listener != null && listeners.addIfAbsent(listener);
    }

    public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
        return listeners.remove(listener);
    }

    public boolean isSessionConnected() {
        return sessionId >= 0;
    }

    /**
     * The live session id, -1 without a session.
     */
    public int getSessionId() {
        return sessionId;
    }

    /**
     * Opens the session: state 1, then 2 (or 8 for a blank UID); an open session reports 2 again.
     */
    public void connect(final String uid) {
        commands.execute(() -> {
            if (sessionId >= 0) {
                notifySession(CONNECTION_STATE_CONNECTED);
                return;
            }
            notifySession(CONNECTION_STATE_CONNECTING);
            pause(CONNECT_DELAY_MS);
            if (uid == null || uid.trim().isEmpty()) {
                notifySession(CONNECTION_STATE_CONNECT_FAILED);
                return;
            }
            // Any non-blank UID gets a session after the 200 ms pause; no device is looked up or
            // reached over a network.
            device = deviceFor(uid.trim());
            sessionId = openSession(device.uid);
            notifySession(CONNECTION_STATE_CONNECTED);
        });
    }

    /**
     * Closes the session and every channel.
     */
    public void disconnect() {
        commands.execute(() -> {
            startedChannels.clear();
            shownChannels.clear();
            listeningChannels.clear();
            stopFrames();
            if (sessionId >= 0) {
                closeSession(sessionId);
                sessionId = -1;
            }
        });
    }

    /**
     * Starts a channel with the viewer credentials: channel state 1, then 2, or 5 when neither
     * the password nor the account is the camera's password (the simulated camera checks one
     * secret and accepts it in either field); 8 without a session.
     */
    public void start(final int channel, final String account, final String password) {
        commands.execute(() -> {
            Device current = device;
            if (sessionId < 0 || current == null) {
                notifyChannel(channel, CONNECTION_STATE_CONNECT_FAILED);
                return;
            }
            notifyChannel(channel, CONNECTION_STATE_CONNECTING);
            pause(CONNECT_DELAY_MS);
            if (!current.password.equals(password) && !current.password.equals(account)) {
                notifyChannel(channel, CONNECTION_STATE_WRONG_PASSWORD);
                return;
            }
            startedChannels.add(channel);
            notifyChannel(channel, CONNECTION_STATE_CONNECTED);
            updateFrames();
        });
    }

    public void stop(final int channel) {
        commands.execute(() -> {
            startedChannels.remove(channel);
            shownChannels.remove(channel);
            listeningChannels.remove(channel);
            updateFrames();
        });
    }

    /**
     * Frames of a started channel flow while it is shown.
     */
    public void startShow(final int channel) {
        commands.execute(() -> {
            shownChannels.add(channel);
            updateFrames();
        });
    }

    public void stopShow(final int channel) {
        commands.execute(() -> {
            shownChannels.remove(channel);
            updateFrames();
        });
    }

    /**
     * Audio from the camera; the simulated camera sends none, the state is only kept.
     */
    public void startListening(final int channel) {
        commands.execute(() -> listeningChannels.add(channel));
    }

    public void stopListening(final int channel) {
        commands.execute(() -> listeningChannels.remove(channel));
    }

    public boolean isListening(int channel) {
        return listeningChannels.contains(channel);
    }

    /**
     * Queues a request; requests on a channel that is not started are dropped.
     */
    public boolean sendIOCtrl(final int channel, final int type, final byte[] data) {
        commands.execute(() -> {
            Device current = device;
            if (current != null && startedChannels.contains(channel)) {
                answer(current, channel, type, data);
            }
        });
        return true;
    }

    /**
     * A copy of the last frame delivered, null before the first one.
     */
    public Bitmap getSnapshot(int channel) {
        Bitmap frame = lastFrame;
        return frame != null ? frame.copy(Bitmap.Config.ARGB_8888, false) : null;
    }

    private void answer(Device current, int channel, int type, byte[] data) {
        switch (type) {
            case AVIOCTRLDEFs.IOTYPE_DEVINFO_REQ: {
                byte[] reply = new byte[52];
                putText(reply, 0, current.model, 16);
                putText(reply, 16, current.vendor, 16);
                Packet.intToByteArray_Little(current.version, reply, 32);
                Packet.intToByteArray_Little(channel, reply, 36);
                Packet.intToByteArray_Little(current.totalDiskMb, reply, 40);
                Packet.intToByteArray_Little(current.freeDiskMb, reply, 44);
                reply(channel, type + 1, reply);
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_GET_MOTIONDETECT_REQ: {
                byte[] reply = AVIOCTRLDEFs.channelRequest(channel);
                Packet.intToByteArray_Little(current.motionSensitivity, reply, 4);
                reply(channel, type + 1, reply);
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_SET_MOTIONDETECT_REQ:
                if (data != null && data.length >= 8) {
                    current.motionSensitivity = Packet.byteArrayToInt_Little(data, 4);
                }
                reply(channel, type + 1, result(data != null && data.length >= 8));
                break;
            case AVIOCTRLDEFs.IOTYPE_GET_VIDEOMODE_REQ:
                reply(channel, type + 1, AVIOCTRLDEFs.valueRequest(channel, current.videoMode));
                break;
            case AVIOCTRLDEFs.IOTYPE_GET_LED_REQ:
                reply(channel, type + 1, AVIOCTRLDEFs.valueRequest(channel, current.ledOn));
                break;
            case AVIOCTRLDEFs.IOTYPE_GET_INFRARED_REQ:
                reply(channel, type + 1, AVIOCTRLDEFs.valueRequest(channel, current.infraredOn));
                break;
            case AVIOCTRLDEFs.IOTYPE_GET_AUDIO_REQ:
                reply(channel, type + 1, AVIOCTRLDEFs.valueRequest(channel, current.audioOn));
                break;
            case AVIOCTRLDEFs.IOTYPE_GET_FPS_REQ:
                reply(channel, type + 1, AVIOCTRLDEFs.valueRequest(channel, current.fps));
                break;
            case AVIOCTRLDEFs.IOTYPE_SET_VIDEOMODE_REQ:
            case AVIOCTRLDEFs.IOTYPE_SET_LED_REQ:
            case AVIOCTRLDEFs.IOTYPE_SET_INFRARED_REQ:
            case AVIOCTRLDEFs.IOTYPE_SET_AUDIO_REQ:
            case AVIOCTRLDEFs.IOTYPE_SET_FPS_REQ: {
                boolean valid = data != null && data.length >= 5;
                if (valid) {
                    current.setValue(type, data[4]);
                }
                reply(channel, type + 1, result(valid));
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_SETPASSWORD_REQ: {
                boolean changed = false;
                if (data != null && data.length >= 64) {
                    String oldPassword = getText(data, 0, 32);
                    String newPassword = getText(data, 32, 32);
                    if (oldPassword.equals(current.password) && !newPassword.isEmpty()) {
                        current.password = newPassword;
                        changed = true;
                    }
                }
                reply(channel, type + 1, result(changed));
                break;
            }
            case AVIOCTRLDEFs.IOTYPE_UPDATE_REQ:
                update(current, channel, data != null && data.length > 4 ? getText(data, 4, data.length - 4) : "");
                break;
            default:
                break;
        }
    }

    /**
     * Runs the firmware update on its own thread: started, progress in steps of 10 %, then the
     * result (0 = done, the version goes up by one; -1 for a blank URL or an update already
     * running).
     */
    private void update(final Device current, final int channel, final String url) {
        final boolean accepted;
        synchronized (current) {
            accepted = !url.trim().isEmpty() && !current.updating;
            if (accepted) {
                current.updating = true;
            }
        }
        reply(channel, AVIOCTRLDEFs.IOTYPE_UPDATE_STARTED, AVIOCTRLDEFs.valueRequest(channel, accepted ? 0 : -1));
        if (!accepted) {
            reply(channel, AVIOCTRLDEFs.IOTYPE_UPDATE_RESULT, AVIOCTRLDEFs.valueRequest(channel, -1));
            return;
        }
        // The URL is only checked for being non-blank and no firmware is fetched from it. An
        // accepted update always sends eleven progress replies (0 to 100 in steps of 10, 300 ms
        // apart, about 3.3 s) and then result 0.
        Thread thread = new Thread(() -> {
            for (int percent = 0; percent <= 100; percent += 10) {
                pause(300);
                reply(channel, AVIOCTRLDEFs.IOTYPE_UPDATE_PROGRESS, AVIOCTRLDEFs.valueRequest(channel, percent));
            }
            synchronized (current) {
                current.version++;
                current.updating = false;
            }
            reply(channel, AVIOCTRLDEFs.IOTYPE_UPDATE_RESULT, AVIOCTRLDEFs.valueRequest(channel, 0));
        }, "IOTC-update");
        thread.setDaemon(true);
        thread.start();
    }

    private void reply(int channel, int type, byte[] data) {
        for (IRegisterIOTCListener listener : listeners) {
            listener.receiveIOCtrlData(this, channel, type, data);
        }
    }

    private static byte[] result(boolean done) {
        byte[] data = new byte[8];
        data[0] = (byte) (done ? 0 : 1);
        return data;
    }

    private void notifySession(int state) {
        for (IRegisterIOTCListener listener : listeners) {
            listener.receiveSessionInfo(this, state);
        }
    }

    private void notifyChannel(int channel, int state) {
        for (IRegisterIOTCListener listener : listeners) {
            listener.receiveChannelInfo(this, channel, state);
        }
    }

    private synchronized void updateFrames() {
        boolean showing = false;
        for (Integer channel : shownChannels) {
            if (startedChannels.contains(channel)) {
                showing = true;
            }
        }
        if (showing && frameThread == null) {
            frameThread = new Thread(this::produceFrames, "IOTC-frames");
            frameThread.setDaemon(true);
            frameThread.start();
        } else if (!showing) {
            stopFrames();
        }
    }

    private synchronized void stopFrames() {
        if (frameThread != null) {
            frameThread.interrupt();
            frameThread = null;
        }
    }

    /**
     * Delivers a frame to every shown, started channel at the camera's fps, and the stream
     * figures once a second.
     */
    private void produceFrames() {
        int frameNumber = 0;
        int framesThisSecond = 0;
        long secondStart = System.currentTimeMillis();
        while (!Thread.currentThread().isInterrupted()) {
            Device current = device;
            if (current == null) {
                return;
            }
            int fps = Math.max(1, Math.min(30, current.fps));
            Bitmap frame = renderFrame(current, frameNumber++);
            lastFrame = frame;
            framesThisSecond++;
            long now = System.currentTimeMillis();
            boolean second = now - secondStart >= 1000;
            for (Integer channel : shownChannels) {
                if (!startedChannels.contains(channel)) {
                    continue;
                }
                for (IRegisterIOTCListener listener : listeners) {
                    listener.receiveFrameData(this, channel, frame);
                    if (second) {
                        // The bit rate is not measured: each frame counts as 40 KB, so 15 frames
                        // in a second report 8 × 40 × 1024 × 15 = 4,915,200.
                        listener.receiveFrameInfo(this, channel, 8L * 40 * 1024 * framesThisSecond,
                                framesThisSecond, 1, framesThisSecond, 0);
                    }
                }
            }
            if (second) {
                secondStart = now;
                framesThisSecond = 0;
            }
            try {
                Thread.sleep(1000L / fps);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * A coloured frame with the UID and the time, drawn mirrored and/or flipped as the video
     * mode says.
     */
    private static Bitmap renderFrame(Device current, int frameNumber) {
        Bitmap bitmap = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Frames are drawn here rather than decoded from a camera. The background hue moves 3
        // degrees per frame, so the colour repeats every 120 frames, which is 8 s at the default
        // 15 fps.
        canvas.drawColor(Color.HSVToColor(new float[]{(frameNumber * 3) % 360, 0.4f, 0.5f}));
        int mode = current.videoMode;
        boolean mirror = mode == 1 || mode == 3;
        boolean flip = mode == 2 || mode == 3;
        canvas.save();
        canvas.scale(mirror ? -1f : 1f, flip ? -1f : 1f, FRAME_WIDTH / 2f, FRAME_HEIGHT / 2f);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(26f);
        canvas.drawText(current.uid, 24f, 48f, paint);
        canvas.drawText(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date()), 24f,
                FRAME_HEIGHT - 24f, paint);
        canvas.restore();
        return bitmap;
    }

    private static void putText(byte[] target, int offset, String text, int max) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, target, offset, Math.min(bytes.length, max - 1));
    }

    private static String getText(byte[] data, int offset, int max) {
        int end = offset;
        while (end < data.length && end < offset + max && data[end] != 0) {
            end++;
        }
        return new String(data, offset, end - offset, StandardCharsets.US_ASCII);
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The state of one simulated camera.
     */
    private static class Device {
        final String uid;
        final String model = "IPCAM-P2P-1080";
        final String vendor = "SIMULATED";
        volatile String password = "admin";
        volatile int version = (1 << 24) | (4 << 16) | (2 << 8);
        volatile int ledOn = 1;
        volatile int infraredOn = 1;
        volatile int audioOn = 1;
        volatile int fps = 15;
        volatile int videoMode = 0;
        volatile int motionSensitivity = 50;
        final int totalDiskMb = 29819;
        final int freeDiskMb = 24112;
        boolean updating;

        Device(String uid) {
            this.uid = uid;
        }

        void setValue(int setType, byte value) {
            switch (setType) {
                case AVIOCTRLDEFs.IOTYPE_SET_VIDEOMODE_REQ:
                    videoMode = value;
                    break;
                case AVIOCTRLDEFs.IOTYPE_SET_LED_REQ:
                    ledOn = value;
                    break;
                case AVIOCTRLDEFs.IOTYPE_SET_INFRARED_REQ:
                    infraredOn = value;
                    break;
                case AVIOCTRLDEFs.IOTYPE_SET_AUDIO_REQ:
                    audioOn = value;
                    break;
                case AVIOCTRLDEFs.IOTYPE_SET_FPS_REQ:
                    fps = value;
                    break;
                default:
                    break;
            }
        }
    }
}
