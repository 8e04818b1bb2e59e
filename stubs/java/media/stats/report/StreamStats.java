/* Stand-in for the media stats reporting library (media.stats.report, not served): the statistics
 * a player keeps over its whole life. */
package media.stats.report;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Whole-life statistics of one player: id, first start time (-1 until the first play), the first
 * stream that displayed (type -1 until then), the first error code (-2 until one is seen) and the
 * item lists per stream path.
 */
public class StreamStats {
    public String streamId = UUID.randomUUID().toString();
    public long startTime = -1;
    public int firstStreamType = -1;
    public long firstStreamTime;
    public long firstDisplayTime;
    public int errorCode = -2;

    public ArrayList<StatItem> statItems = new ArrayList<>();
    public ArrayList<StatItem> previewItems = new ArrayList<>();
    public ArrayList<StatItem> playbackItems = new ArrayList<>();
    public ArrayList<StatItem> p2pItems = new ArrayList<>();
    public ArrayList<StatItem> directItems = new ArrayList<>();
    public ArrayList<StatItem> forwardItems = new ArrayList<>();
    public ArrayList<StatItem> cloudItems = new ArrayList<>();
    public ArrayList<StatItem> reverseItems = new ArrayList<>();

    public String toStatString() {
        return "streamId=" + streamId + ",startTime=" + startTime + ",firstStreamType=" + firstStreamType
                + ",firstStreamTime=" + firstStreamTime + ",firstDisplayTime=" + firstDisplayTime
                + ",errorCode=" + errorCode;
    }
}
