/* Stand-in for the media stats reporting library (media.stats.report, not served): one line of a
 * stream's statistics. */
package media.stats.report;

/**
 * A named statistics value of one stream path.
 */
public class StatItem {
    public String name;
    public long value;

    public String toStatString() {
        return name + "=" + value;
    }
}
