package easycam.utils;

import com.tutk.IOTC.DeviceInfo;
import com.tutk.IOTC.MyCamera;

/**
 * Helpers of the camera settings screen over the TUTK values: the session info of a camera and
 * the conversions of the fps and image-mode settings.
 */
public class FirmwareUpdater {

    /**
     * The camera's session info on its first channel.
     */
    public DeviceInfo getDeviceInfo(MyCamera camera) {
        return new DeviceInfo(camera.getName(), camera.getUid(), camera.getAccount(), camera.getPassword(), 0);
    }

    /**
     * The fps the camera reported, as one of the rates the screen offers (5, 10, 15).
     */
    public static int toFps(int value) {
        if (value <= 5) return 5;
        if (value <= 10) return 10;
        return 15;
    }

    /**
     * The video mode to send: 0 normal, 1 mirror, 2 flip, 3 both (as the 883 reply reads it).
     */
    public static int combineImageFlags(boolean flip, boolean mirror) {
        return (flip ? 2 : 0) | (mirror ? 1 : 0);
    }
}
