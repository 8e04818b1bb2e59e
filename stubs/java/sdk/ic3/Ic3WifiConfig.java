/** Stand-in for the Intelbras IC3 SDK (not served): sends Wi-Fi credentials to a device. */
package sdk.ic3;

import android.content.Context;

import sdk.ic3.listener.WifiConfigListener;
import sdk.zowee.StandInDevices;

/**
 * One Wi-Fi setup at a time. The device joins after a short time (never when its serial ends in
 * "5555"); stop() abandons the setup without a callback.
 */
public final class Ic3WifiConfig {

    private static volatile Thread running;

    private Ic3WifiConfig() {
    }

    public static void start(Context context, final String deviceId, String ssid, String password, final WifiConfigListener listener) {
        final long startedAt = System.currentTimeMillis();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(StandInDevices.ANSWER_DELAY);
                } catch (InterruptedException e) {
                    return;
                }
                if (running != Thread.currentThread()) return;
                if (StandInDevices.joinedWifi(deviceId, startedAt) && listener != null) {
                    running = null;
                    listener.onComplete();
                }
            }
        }, "stand-in-ic3-wifi");
        thread.setDaemon(true);
        running = thread;
        thread.start();
    }

    public static void stop() {
        Thread thread = running;
        running = null;
        if (thread != null) thread.interrupt();
    }
}
