/** Stand-in for the florent37 single-date-and-time picker (no served version): the picker view. */
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.github.florent37.singledateandtimepicker.widget.TodayLabel;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A row of wheels (platform NumberPickers) that pick one date and time: years, months and days of
 * month, or one wheel of whole days, then hours (24 h, or 12 h with an AM/PM wheel) and minutes in
 * steps. The selection always stays between the min and max dates. The platform wheels have a fixed
 * look, so curved and the visible item count are kept without changing how they draw.
 */
public class SingleDateAndTimePicker extends LinearLayout {

    /**
     * Without a min or max date the days wheel spans this many days around the selection.
     */
    private static final int DEFAULT_DAY_SPAN = 365;

    private DateHelper dateHelper = new DateHelper();
    private final NumberPicker yearsWheel;
    private final NumberPicker monthsWheel;
    private final NumberPicker daysOfMonthWheel;
    private final NumberPicker daysWheel;
    private final NumberPicker hoursWheel;
    private final NumberPicker minutesWheel;
    private final NumberPicker amPmWheel;

    private Calendar selected;
    private Date minDate;
    private Date maxDate;
    private final List<Calendar> days = new ArrayList<>();
    private TodayLabel todayLabel;
    private SimpleDateFormat dayFormatter;
    private Locale locale = Locale.getDefault();
    private int stepSizeMinutes = 1;
    private boolean amPm;
    private boolean mustBeOnFuture;
    private boolean curved;
    private int visibleItemCount = 5;
    private boolean displayYears, displayMonths, displayDaysOfMonth;
    private boolean displayDays = true, displayHours = true, displayMinutes = true;

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearsWheel = addWheel(context);
        monthsWheel = addWheel(context);
        daysOfMonthWheel = addWheel(context);
        daysWheel = addWheel(context);
        hoursWheel = addWheel(context);
        minutesWheel = addWheel(context);
        amPmWheel = addWheel(context);
        selected = dateHelper.getCalendarOfDate(new Date());
        refresh();
    }

    private NumberPicker addWheel(Context context) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                readWheels(picker);
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = params.rightMargin = Math.round(4 * getResources().getDisplayMetrics().density);
        addView(wheel, params);
        return wheel;
    }

    public void setDateHelper(DateHelper dateHelper) {
        this.dateHelper = dateHelper;
        selected = dateHelper.getCalendarOfDate(selected.getTime());
        refresh();
    }

    public void setTodayText(TodayLabel todayLabel) {
        this.todayLabel = todayLabel;
        refresh();
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
    }

    public void setVisibleItemCount(int visibleItemCount) {
        this.visibleItemCount = visibleItemCount;
    }

    public void setMustBeOnFuture(boolean mustBeOnFuture) {
        this.mustBeOnFuture = mustBeOnFuture;
        refresh();
    }

    public void setStepSizeMinutes(int stepSizeMinutes) {
        this.stepSizeMinutes = Math.max(1, Math.min(60, stepSizeMinutes));
        refresh();
    }

    public void setDayFormatter(SimpleDateFormat dayFormatter) {
        this.dayFormatter = dayFormatter;
        refresh();
    }

    public void setCustomLocale(Locale locale) {
        this.locale = locale;
        refresh();
    }

    public void setSelectedTextColor(int color) {
        // NumberPicker.setTextColor exists only from API 29, so on older devices this stub leaves
        // the colour unchanged, while the library's own wheel views take it on any version; here
        // it also colours every item, not only the selected one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            for (int i = 0; i < getChildCount(); i++) {
                ((NumberPicker) getChildAt(i)).setTextColor(color);
            }
        }
    }

    public void setIsAmPm(boolean amPm) {
        this.amPm = amPm;
        refresh();
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
        refresh();
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
        refresh();
    }

    public void setDefaultDate(Date date) {
        selected = dateHelper.getCalendarOfDate(date);
        refresh();
    }

    public void setDisplayYears(boolean display) {
        displayYears = display;
        refresh();
    }

    public void setDisplayMonths(boolean display) {
        displayMonths = display;
        refresh();
    }

    public void setDisplayDaysOfMonth(boolean display) {
        displayDaysOfMonth = display;
        refresh();
    }

    public void setDisplayDays(boolean display) {
        displayDays = display;
        refresh();
    }

    public void setDisplayHours(boolean display) {
        displayHours = display;
        refresh();
    }

    public void setDisplayMinutes(boolean display) {
        displayMinutes = display;
        refresh();
    }

    public Date getDate() {
        return selected.getTime();
    }

    private Calendar lowerBound() {
        Date now = new Date();
        Date min = minDate;
        if (mustBeOnFuture && (min == null || min.before(now))) {
            min = now;
        }
        return min != null ? dateHelper.getCalendarOfDate(min) : null;
    }

    private Calendar upperBound() {
        return maxDate != null ? dateHelper.getCalendarOfDate(maxDate) : null;
    }

    /**
     * Copies the moved wheel into the selection, then redraws every wheel.
     */
    private void readWheels(NumberPicker moved) {
        if (moved == yearsWheel) {
            selected.set(Calendar.YEAR, yearsWheel.getValue());
        } else if (moved == monthsWheel) {
            selected.set(Calendar.DAY_OF_MONTH, 1);
            selected.set(Calendar.MONTH, monthsWheel.getValue());
            selected.set(Calendar.DAY_OF_MONTH, Math.min(daysOfMonthWheel.getValue(), selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else if (moved == daysOfMonthWheel) {
            selected.set(Calendar.DAY_OF_MONTH, daysOfMonthWheel.getValue());
        } else if (moved == daysWheel) {
            Calendar day = days.get(daysWheel.getValue());
            selected.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        } else if (moved == hoursWheel) {
            int hour = hoursWheel.getValue();
            if (amPm) {
                hour = hour % 12 + (amPmWheel.getValue() == 1 ? 12 : 0);
            }
            selected.set(Calendar.HOUR_OF_DAY, hour);
        } else if (moved == minutesWheel) {
            selected.set(Calendar.MINUTE, minutesWheel.getValue() * stepSizeMinutes);
        } else if (moved == amPmWheel) {
            selected.set(Calendar.HOUR_OF_DAY, selected.get(Calendar.HOUR_OF_DAY) % 12 + (amPmWheel.getValue() == 1 ? 12 : 0));
        }
        refresh();
    }

    /**
     * Clamps the selection to the bounds and sets every wheel's range, labels and value from it.
     */
    private void refresh() {
        if (selected == null || amPmWheel == null) {
            return;
        }
        selected.set(Calendar.MINUTE, selected.get(Calendar.MINUTE) / stepSizeMinutes * stepSizeMinutes);
        selected.set(Calendar.SECOND, 0);
        selected.set(Calendar.MILLISECOND, 0);
        Calendar min = lowerBound();
        Calendar max = upperBound();
        if (min != null && selected.before(min)) {
            selected.setTimeInMillis(min.getTimeInMillis());
        }
        if (max != null && selected.after(max)) {
            selected.setTimeInMillis(max.getTimeInMillis());
        }

        int year = selected.get(Calendar.YEAR);
        setWheel(yearsWheel, displayYears, min != null ? min.get(Calendar.YEAR) : year - 10, max != null ? max.get(Calendar.YEAR) : year + 10, year, null);
        setWheel(monthsWheel, displayMonths, 0, 11, selected.get(Calendar.MONTH), new DateFormatSymbols(locale).getShortMonths());
        setWheel(daysOfMonthWheel, displayDaysOfMonth, 1, selected.getActualMaximum(Calendar.DAY_OF_MONTH), selected.get(Calendar.DAY_OF_MONTH), null);

        // The days wheel lists whole days from the lower to the upper bound.
        days.clear();
        Calendar day = dateHelper.getStartOfDay(min != null ? min.getTime() : new Date(selected.getTimeInMillis() - DEFAULT_DAY_SPAN * 86400000L));
        Calendar lastDay = dateHelper.getStartOfDay(max != null ? max.getTime() : new Date(selected.getTimeInMillis() + DEFAULT_DAY_SPAN * 86400000L));
        Calendar selectedDay = dateHelper.getStartOfDay(selected.getTime());
        Calendar today = dateHelper.getStartOfDay(todayLabel != null && todayLabel.getDate() != null ? todayLabel.getDate() : new Date());
        SimpleDateFormat formatter = dayFormatter != null ? dayFormatter : new SimpleDateFormat("EEE d MMM", locale);
        formatter.setTimeZone(dateHelper.getTimeZone());
        List<String> labels = new ArrayList<>();
        int selectedIndex = 0;
        while (!day.after(lastDay)) {
            if (day.equals(selectedDay)) {
                selectedIndex = days.size();
            }
            days.add((Calendar) day.clone());
            boolean isToday = day.equals(today) && todayLabel != null && todayLabel.getLabel() != null;
            labels.add(isToday ? todayLabel.getLabel() : formatter.format(day.getTime()));
            day.add(Calendar.DATE, 1);
        }
        setWheel(daysWheel, displayDays && !days.isEmpty(), 0, Math.max(0, days.size() - 1), selectedIndex, labels.toArray(new String[0]));

        int hour = selected.get(Calendar.HOUR_OF_DAY);
        if (amPm) {
            String[] hourLabels = new String[12];
            for (int i = 0; i < 12; i++) {
                hourLabels[i] = String.valueOf(i == 0 ? 12 : i);
            }
            setWheel(hoursWheel, displayHours, 0, 11, hour % 12, hourLabels);
        } else {
            setWheel(hoursWheel, displayHours, 0, 23, hour, null);
        }
        String[] minuteLabels = new String[60 / stepSizeMinutes];
        for (int i = 0; i < minuteLabels.length; i++) {
            minuteLabels[i] = String.format(locale, "%02d", i * stepSizeMinutes);
        }
        setWheel(minutesWheel, displayMinutes, 0, minuteLabels.length - 1, Math.min(minuteLabels.length - 1, selected.get(Calendar.MINUTE) / stepSizeMinutes), minuteLabels);
        setWheel(amPmWheel, displayHours && amPm, 0, 1, hour >= 12 ? 1 : 0, new DateFormatSymbols(locale).getAmPmStrings());
    }

    private void setWheel(NumberPicker wheel, boolean visible, int minValue, int maxValue, int value, String[] labels) {
        wheel.setVisibility(visible ? VISIBLE : GONE);
        // Labels must be cleared before the range changes, or the picker rejects the new range.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(minValue);
        wheel.setMaxValue(maxValue);
        if (labels != null) {
            wheel.setDisplayedValues(labels);
        }
        wheel.setValue(Math.max(minValue, Math.min(maxValue, value)));
    }
}
