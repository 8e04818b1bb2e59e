/*
 * Keeps the start and end of a time range and drives a time picker that edits one end at a time,
 * keeping the end after the start and at most minutesDifference minutes away. initialize builds
 * and reports the first range. showPicker opens a picker for one end, and onTimeSet edits the
 * calendars. The dismiss and cancel callbacks tell the DateRangeListener whether to open the other
 * end or accept the range: a dismissed start picker leads to the end picker, a dismissed end
 * picker ends the cycle with onRangeChanged, and cancelling the end picker goes back to the start.
 */
package com.ellaren.videodownload.controller;

import android.app.FragmentManager;
import android.content.DialogInterface;

import com.ellaren.util.SentryLogger;
import com.ellaren.videodownload.listener.DateRangeListener;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimePickerController implements TimePickerDialog.OnTimeSetListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    private TimePickerDialog timePicker;
    private DateRangeListener rangeListener;
    private Calendar startCalendar;
    private Calendar endCalendar;
    private boolean selectingStart;
    /**
     * Captured once when the controller is built, so the picker's time limit is measured against
     * that moment, not the time a picker opens.
     */
    Calendar now = Calendar.getInstance();

    private int minutesDifference;

    private void setDefaultPickerTime(Calendar timeSelected){
        // Applies only when the picker opens on today's date. A "now" of 10:01 gives a maximum of
        // 09:59; at 00:01 the subtraction rolls back to 23:59.
        if(timeSelected.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) && timeSelected.get(Calendar.YEAR) == now.get(Calendar.YEAR)){

            //SET HOUR IN PICKER - MOVE TO TWO MINUTES BEFORE NOW
            Calendar maxTime = (Calendar) now.clone();
            maxTime.add(Calendar.MINUTE, -2);
            timePicker.setMaxTime(maxTime.get(Calendar.HOUR_OF_DAY), maxTime.get(Calendar.MINUTE), 0);
        }
    }

    /**
     * Checks whether the other end of the range has to be adjusted.
     * @return true if the end is not after the start or lies more than the minutes difference after it.
     */
    private boolean rangeNeedsAdjusting() {
        // With minutesDifference 5 and a start of 10:00, an end of 10:00 or earlier, or of 10:06,
        // needs adjusting, while 10:05 does not. Minutes are truncated before comparing, so 5
        // minutes 59 seconds counts as 5.
        long diff = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();

        if(diff < 0 || diff == 0)
            return true;

        return (TimeUnit.MILLISECONDS.toMinutes(diff) > minutesDifference);
    }

    private void setDismissListener(DialogInterface.OnDismissListener listener) {
        timePicker.setOnDismissListener(listener);
    }

    /**
     * Relies on Calendar's default lenient mode: minute 63 at hour 10 becomes 11:03, and minute -3
     * at hour 10 becomes 09:57. Milliseconds are untouched, and the date changes only when the
     * roll crosses midnight.
     */
    private void setCalendarTime(int hour, int minute, int second, Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hour, int minute, int second) {
        // Only the calendars change here; the listener hears of it when the picker is dismissed.
        if (selectingStart) {
            setCalendarTime(hour, minute, second, startCalendar);

            // The other end is moved to exactly minutesDifference away from the chosen time.
            if (rangeNeedsAdjusting()) {
                setCalendarTime(hour, minute + minutesDifference, second, endCalendar);
            }
        }
        else {
            setCalendarTime(hour, minute, second, endCalendar);

            if (rangeNeedsAdjusting()) {
                setCalendarTime(hour, minute - minutesDifference, second, startCalendar);
            }
        }
    }

    /**
     * Close the picker dialog.
     */
    public void closeTimer() {
        try {
            // Errors from dismissing are logged instead of thrown.
            if (timePicker != null && timePicker.isVisible()) {
                timePicker.dismiss();
            }
        }
        catch (Exception e) {
            SentryLogger.logErrorWithMessage(e, "VideoDownloadController closeTimer");
        }
    }

    /**
     * Sets the parameters to be handled by this controller.
     *
     * @param timeSelected the initially selected time.
     */
    public void initialize(Calendar timeSelected, int newMinutesDifference, boolean isDefaultSelected, DateRangeListener listener) {
        rangeListener = listener;
        // When default selection is off, the first range is two minutes wide; showPicker later
        // replaces this value with the one it is given.
        minutesDifference = !isDefaultSelected ? 2 : newMinutesDifference;

        // Calendars are created once and copied from timeSelected, so the caller's Calendar is not
        // changed; a second call keeps them but still resets the end.
        if (startCalendar == null) {
            startCalendar = Calendar.getInstance();
            startCalendar.setTime(new Date(timeSelected.getTimeInMillis()));
        }

        if (endCalendar == null) {
            endCalendar = Calendar.getInstance();
            endCalendar.setTime(new Date(timeSelected.getTimeInMillis()));
        }
        // The end becomes the start plus the difference, with seconds zeroed: a start of 10:58 and
        // a difference of 5 give an end of 11:03.
        setCalendarTime(startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE) + minutesDifference, 0, endCalendar);
        listener.onRangeChanged(startCalendar, endCalendar);
    }

    /**
     * Opens picker with adjusted controller time.
     *
     * @param fragmentManager      fragment manager of fragment.
     * @param timeSelected         the time the picker opens at
     * @param approvedString       text to display for positive button
     * @param canceledString       text to display for negative button.
     * @param label                existing label string
     */
    public void showPicker(FragmentManager fragmentManager, Calendar timeSelected, String approvedString, String canceledString, String label, int newMinutesDifference, boolean isInitialDate, DateRangeListener listener){
        timePicker = new TimePickerDialog();
        // Opens at the given hour and minute with seconds 0, in 24-hour mode, with this controller
        // receiving the chosen time.
        timePicker.initialize(this, timeSelected.get(Calendar.HOUR_OF_DAY), timeSelected.get(Calendar.MINUTE), 0, true);

        timePicker.setOnCancelListener(this);
        timePicker.setOkText(approvedString);
        timePicker.setTitle(label);
        timePicker.setCancelText(canceledString);

        setDismissListener(this);

        timePicker.show(fragmentManager, "MyClock");

        // Records which end is being edited; onTimeSet and both close callbacks read it.
        selectingStart = isInitialDate;
        rangeListener = listener;
        minutesDifference = newMinutesDifference;

        setDefaultPickerTime(timeSelected);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Clearing the dismiss listener keeps this picker's dismissal from also running onDismiss.
        setDismissListener(null);

        // Cancelling the end picker goes back to the start picker, first moving the start to
        // minutesDifference before the end if the range is off. Cancelling the start picker ends
        // the sequence with no callback.
        if (!selectingStart) {
            selectingStart = true;

            if (rangeNeedsAdjusting()) {
                setCalendarTime(endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE) - minutesDifference, endCalendar.get(Calendar.SECOND), startCalendar);
            }

            rangeListener.onTimeChanged(selectingStart, startCalendar);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // After the start picker closes, the end picker is requested; after the end picker closes,
        // the finished range is reported.
        if (selectingStart) {
            selectingStart = false;

            rangeListener.onTimeChanged(false, endCalendar);
        }
        else {
            rangeListener.onRangeChanged(startCalendar, endCalendar);
        }
    }
}
