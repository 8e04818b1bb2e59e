/** Stand-in for the florent37 single-date-and-time picker (no served version): its calendar helper. */
package com.github.florent37.singledateandtimepicker;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Builds the calendars the picker computes with, in one time zone (the device's by default).
 */
public class DateHelper {

    private TimeZone timeZone = TimeZone.getDefault();

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone != null ? timeZone : TimeZone.getDefault();
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public Calendar getCalendarOfDate(Date date) {
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Midnight of the day holding the given date.
     */
    public Calendar getStartOfDay(Date date) {
        Calendar calendar = getCalendarOfDate(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
