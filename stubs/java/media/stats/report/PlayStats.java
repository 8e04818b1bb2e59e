/* Stand-in for the media stats reporting library (media.stats.report, not served): the record of
 * one play attempt that the player fills before it is reported. */
package media.stats.report;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One play attempt: stream type, timestamps and costs in milliseconds, data size in KB, the first
 * start and play error codes and the stall ratios.
 */
public class PlayStats {
    /** Set once the record has been filled, so it is filled only once. */
    public final AtomicBoolean reported = new AtomicBoolean(false);
    public int streamType;
    public long streamStartTime;
    public long streamEndTime;
    public long dataSizeKb;
    public int connectCost;
    public int headerCost;
    public int displayCost;
    public int streamCost;
    public int totalCost;
    public int startErrorCode;
    public int playErrorCode;
    public float shortStallRatio;
    public float mediumStallRatio;
    public float longStallRatio;
}
