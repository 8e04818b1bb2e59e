package com.alvobex.player;

import android.content.Context;
import android.graphics.Bitmap;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.DeviceInfo;
import com.tutk.IOTC.MyCamera;

import app.tutk.CameraEventHandler;

/**
 * The player's session with one TUTK camera: connects by UID, starts the AV channel with the
 * viewer credentials, shows and listens, takes snapshots and sends IOCtrl requests. Camera events
 * reach the listener through a CameraEventHandler on the thread that called init.
 */
public class TutkConnection {

    private final CameraEventHandler.CameraListener listener;
    private MyCamera camera;
    private DeviceInfo deviceInfo;
    private CameraEventHandler eventHandler;
    private final Session session = new Session();

    /**
     * The open session. Making it inactive keeps the connection but stops the channel; making it
     * active again restarts and shows the channel.
     */
    public class Session {

        public void setActive(boolean active) {
            int channel = deviceInfo.ChannelIndex;
            if (active) {
                camera.start(channel, deviceInfo.View_Account, deviceInfo.View_Password);
                camera.startShow(channel);
            } else {
                camera.stopListening(channel);
                camera.stopShow(channel);
                camera.stop(channel);
            }
        }
    }

    /**
     * Initialises the TUTK SDK once per process.
     */
    public static void initialize() {
        if (!Camera.isInitialized()) {
            Camera.init();
        }
    }

    public TutkConnection(String name, String uid, String account, String password, CameraEventHandler.CameraListener listener) {
        this.listener = listener;
        setCamera(name, uid, account, password);
    }

    private void setCamera(String name, String uid, String account, String password) {
        camera = new MyCamera(name, uid, account, password);
        deviceInfo = new DeviceInfo(name, uid, account, password, 0);
        eventHandler = null;
    }

    /**
     * Registers the event handler, which delivers on the calling thread's looper; call it from the
     * UI thread.
     */
    public void init(Context context) {
        initialize();
        if (eventHandler == null && listener != null) {
            eventHandler = new CameraEventHandler(camera, deviceInfo, listener, false);
            camera.registerIOTCListener(eventHandler);
        }
    }

    /**
     * Opens the session to the given UID. The SDK connects in the background and reports through
     * the listener; false means the request could not be made.
     */
    public boolean connect(String uid) {
        if (uid == null || uid.trim().isEmpty() || !Camera.isInitialized()) {
            return false;
        }
        camera.connect(uid);
        return true;
    }

    /**
     * Replaces the credentials (for example after a password change) and opens a new session
     * with them.
     */
    public void connect(String name, String uid, String password, String account) {
        if (eventHandler != null) {
            camera.unregisterIOTCListener(eventHandler);
        }
        setCamera(name, uid, account, password);
        if (listener != null) {
            eventHandler = new CameraEventHandler(camera, deviceInfo, listener, false);
            camera.registerIOTCListener(eventHandler);
        }
        connect(uid);
    }

    public void disconnect() {
        int channel = deviceInfo.ChannelIndex;
        camera.stopListening(channel);
        camera.stopShow(channel);
        camera.stop(channel);
        camera.disconnect();
    }

    /**
     * Closes the session when it is the one to the given UID; with unregister the old session's
     * events stop reaching the listener.
     */
    public void disconnect(String uid, boolean unregister) {
        if (uid == null || !uid.equals(deviceInfo.UID)) {
            return;
        }
        disconnect();
        if (unregister && eventHandler != null) {
            camera.unregisterIOTCListener(eventHandler);
            eventHandler = null;
        }
    }

    /**
     * Starts the AV channel and shows it, then asks for the device info and the motion settings.
     * Audio is heard only with volumeOn and while not talking.
     */
    public void startStream(boolean talking, boolean volumeOn) {
        int channel = deviceInfo.ChannelIndex;
        camera.start(channel, deviceInfo.View_Account, deviceInfo.View_Password);
        camera.startShow(channel);
        if (volumeOn && !talking) {
            camera.startListening(channel);
        } else {
            camera.stopListening(channel);
        }
        camera.sendIOCtrl(channel, AVIOCTRLDEFs.IOTYPE_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.build());
        camera.sendIOCtrl(channel, AVIOCTRLDEFs.IOTYPE_GET_MOTIONDETECT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.build(channel));
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * The watched channel (ChannelIndex) and the credentials it started with.
     */
    public DeviceInfo getChannel() {
        return deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * The session while one is open, else null.
     */
    public Session getSession() {
        return camera.isSessionConnected() ? session : null;
    }

    public void startShow() {
        camera.startShow(deviceInfo.ChannelIndex);
    }

    public void stopShow() {
        camera.stopShow(deviceInfo.ChannelIndex);
    }

    public void startListening() {
        camera.startListening(deviceInfo.ChannelIndex);
    }

    public void stopListening() {
        camera.stopListening(deviceInfo.ChannelIndex);
    }

    /**
     * The last frame shown, or null before the first one.
     */
    public Bitmap getSnapshot() {
        return camera.getSnapshot(deviceInfo.ChannelIndex);
    }

    /**
     * Asks the camera to update its firmware from the given URL. Progress and result come back as
     * onUpdateProgress and onRecordData.
     */
    public void startUpdate(String url) {
        int channel = deviceInfo.ChannelIndex;
        camera.sendIOCtrl(channel, AVIOCTRLDEFs.IOTYPE_UPDATE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlUpdateReq.build(channel, url));
    }
}
