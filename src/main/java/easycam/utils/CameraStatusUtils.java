package easycam.utils;

import com.tutk.IOTC.Camera;

/**
 * Asks whether a TUTK camera is reachable, e.g. after it restarted with new firmware.
 */
public class CameraStatusUtils {

    /**
     * Opens a session to the camera, waiting up to 5 s, and closes it again. Returns the session
     * id (0 or more: online) or -1 when it could not be reached. Blocks: call it off the UI thread.
     */
    public static int getCameraStatus(String uid) throws InterruptedException {
        Camera camera = new Camera();
        camera.connect(uid);
        for (int i = 0; i < 50 && !camera.isSessionConnected(); i++) {
            Thread.sleep(100);
        }
        int status = camera.getSessionId();
        camera.disconnect();
        return status;
    }
}
