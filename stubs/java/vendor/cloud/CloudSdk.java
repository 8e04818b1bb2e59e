/* Stand-in for the vendor cloud SDK (vendor.cloud, not served). It is not enabled here (no cloud
 * account), so the app plays cloud cameras through its own EZPlayer; play only records the
 * request. */
package vendor.cloud;

import vendor.stream.model.PlayInfo;

/**
 * Cloud playback front.
 */
public class CloudSdk {
    /** Whether the cloud SDK was set up and may be used. */
    public static boolean enabled = false;

    private static CloudSdk instance;
    private PlayInfo current;

    public static synchronized CloudSdk getInstance() {
        if (instance == null) {
            instance = new CloudSdk();
        }
        return instance;
    }

    /**
     * Starts the live view of a channel of a cloud device; false while the SDK is not enabled.
     */
    public synchronized boolean play(String deviceId, int channel) {
        if (!enabled) {
            return false;
        }
        PlayInfo info = new PlayInfo();
        info.cameraId = deviceId;
        info.channelId = channel;
        current = info;
        return true;
    }
}
