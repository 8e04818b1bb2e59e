package com.ellaren.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Step lookup from numeric thresholds to long values, built from a JSON object whose keys are the
 * thresholds.
 */
public class TimeSeries {
    private long lastValue;
    private List<Entry> entries = new ArrayList<>();

    public TimeSeries(JSONObject series) {
        super();

        if ((series != null)) {
            try {
                // Each key is a numeric threshold mapped to its value.
                Iterator<String> iter = series.keys();
                while (iter.hasNext()) {
                    Entry entry = null;
                    String key = iter.next();

                    try {
                        // A key that isn't a number, or a value that isn't a long, is logged and
                        // skipped; the other keys still load.
                        double threshold = Double.parseDouble(key);
                        long value = series.getLong(key);
                        entry = new Entry(threshold, value);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (entry != null) {
                        this.entries.add(entry);
                    }
                }

                // valueAt takes the first entry whose threshold is at or below the interval, so
                // the entries are sorted highest threshold first, whatever the keys' order.
                Collections.sort(this.entries, new Comparator<Entry>() {
                    @Override
                    public int compare(Entry e1, Entry e2) {
                        return Double.compare(e2.getThreshold(), e1.getThreshold());
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public long getLastValue() {
        return lastValue;
    }

    /**
     * With thresholds 60, 10, 0 in that order, valueAt(30) returns the value for 10. If no
     * threshold matches, the last entry's value is used; an empty series gives 0.
     */
    public long valueAt(long interval) {
        if (entries != null && !entries.isEmpty()) {
            for (Entry entry : entries) {
                if (interval >= entry.getThreshold()) {
                    lastValue = entry.getValue();
                    return lastValue;
                }
            }

            lastValue = entries.get(entries.size()-1).getValue();
            return lastValue;
        }

        return 0;
    }


    public class Entry {
        private double threshold;
        private long value;

        public Entry(double threshold, long value) {
            this.threshold = threshold;
            this.value = value;
        }

        public long getValue() {
            return value;
        }

        public double getThreshold() {
            return threshold;
        }
    }
}
