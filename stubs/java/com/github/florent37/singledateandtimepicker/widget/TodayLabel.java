/** Stand-in for the florent37 single-date-and-time picker (no served version): the label shown for today. */
package com.github.florent37.singledateandtimepicker.widget;

import java.util.Date;

/**
 * The text the days wheel shows instead of today's date, and the moment that counts as today.
 */
public class TodayLabel {

    private final String label;
    private final Date date;

    public TodayLabel(String label, Date date) {
        this.label = label;
        this.date = date;
    }

    public String getLabel() {
        return label;
    }

    public Date getDate() {
        return date;
    }
}
