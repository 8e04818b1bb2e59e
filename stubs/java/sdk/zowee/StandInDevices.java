/** Stand-in for the Zowee/IC3 pairing SDKs (not served): shared helpers of the stand-ins. */
package sdk.zowee;

import sdk.zowee.listener.RegistrationListener;

/**
 * Decides a stand-in registration from the device id's ending, so every outcome can be reached:
 * "0000" already registered, "9999" registration failed, "8888" denied, "7777" released without a
 * result, "6666" aborted, "1111" released and already online (no Wi-Fi setup needed); any other
 * id is released and waits for its Wi-Fi ("5555" never joins it, see isConfigured).
 */
public final class StandInDevices {

    /** Delay of every stand-in answer, in milliseconds. */
    public static final long ANSWER_DELAY = 1500;

    private StandInDevices() {
    }

    /** Answers on a new thread after ANSWER_DELAY unless isCancelled() turns true meanwhile. */
    public static void register(final String id, final RegistrationListener listener, final Cancellable session) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(ANSWER_DELAY);
                } catch (InterruptedException e) {
                    return;
                }
                if (session.isCancelled() || listener == null) return;
                String key = id == null ? "" : id.toUpperCase();
                if (key.endsWith("0000")) {
                    listener.onAlreadyRegistered();
                } else if (key.endsWith("9999")) {
                    listener.onRegisterFailed();
                } else if (key.endsWith("8888")) {
                    listener.onDenied();
                } else if (key.endsWith("7777")) {
                    listener.onReleased();
                } else if (key.endsWith("6666")) {
                    listener.onAborted();
                } else {
                    listener.onReleasedWithResult(key.endsWith("1111"));
                }
            }
        }, "stand-in-registration");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * True once the device joins the Wi-Fi: ANSWER_DELAY after the Wi-Fi setup started, never for
     * ids ending in "5555".
     */
    public static boolean joinedWifi(String id, long wifiStartedAt) {
        if (id == null || id.toUpperCase().endsWith("5555") || wifiStartedAt == 0) return false;
        return System.currentTimeMillis() - wifiStartedAt >= ANSWER_DELAY;
    }

    /** A session that can be cancelled. */
    public interface Cancellable {
        boolean isCancelled();
    }
}
