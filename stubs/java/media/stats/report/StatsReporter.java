/* Stand-in for the media stats reporting library (media.stats.report, not served): instead of
 * sending events to a statistics server it logs them and keeps the recent ones. */
package media.stats.report;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives stream error events.
 */
public class StatsReporter {
    private static final int MAX_EVENTS = 100;
    private static StatsReporter instance;
    private final List<StatEvent> events = new ArrayList<>();

    public static synchronized StatsReporter getInstance() {
        if (instance == null) {
            instance = new StatsReporter();
        }
        return instance;
    }

    public synchronized void report(StatEvent event) {
        Log.i("StatsReporter", String.valueOf(event));
        events.add(event);
        if (events.size() > MAX_EVENTS) {
            events.remove(0);
        }
    }
}
