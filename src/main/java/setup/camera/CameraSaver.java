package setup.camera;

/**
 * Tracks the camera save in flight (AddCameraTask), so leaving the wizard can drop its result.
 */
public final class CameraSaver {

    private static int generation = 0;

    private CameraSaver() {
    }

    /**
     * Starts tracking a save; the returned ticket is passed to isCancelled later.
     */
    public static synchronized int begin() {
        return generation;
    }

    /**
     * True when cancel() ran after the save with this ticket began.
     */
    public static synchronized boolean isCancelled(int ticket) {
        return ticket != generation;
    }

    /**
     * Drops the result of every save begun so far.
     */
    public static synchronized void cancel() {
        generation++;
    }
}
