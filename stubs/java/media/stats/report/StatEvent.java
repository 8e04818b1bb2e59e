/* Stand-in for the media stats reporting library (media.stats.report, not served): one error event
 * of a stream. */
package media.stats.report;

/**
 * An error seen on a stream, reported through StatsReporter.
 */
public class StatEvent {
    public String streamId;
    public long time;
    public String statSession;
    public int errorCode;

    @Override
    public String toString() {
        return "StatEvent{streamId=" + streamId + ", time=" + time + ", statSession=" + statSession
                + ", errorCode=" + errorCode + "}";
    }
}
