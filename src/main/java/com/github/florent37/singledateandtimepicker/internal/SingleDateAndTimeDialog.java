/*
 * Configures and shows a date-and-time picker inside a PickerDialog. Setters, which build calls
 * with the Builder's values, only store values in the PickerConfig fields. Nothing reaches the
 * SingleDateAndTimePicker until the PickerDialog reports its layout loaded; bindViews then looks
 * up the views and pushes every stored setting onto them. Pressing the confirm button marks the
 * dialog clicked, dismisses it and hands the picker's date to the date listener. A close reported
 * by the PickerDialog runs the onCancel hook. The time zone is the one setting applied
 * immediately, to the DateHelper that bindViews later gives the picker.
 */
package com.github.florent37.singledateandtimepicker.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.florent37.singledateandtimepicker.DateHelper;
import com.github.florent37.singledateandtimepicker.PickerIds;
import com.github.florent37.singledateandtimepicker.PickerLayouts;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.github.florent37.singledateandtimepicker.widget.TodayLabel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SingleDateAndTimeDialog extends PickerConfig {


    private String titleText, todayText;
    private Integer titleTextSize,pickerHeight;
    private OnDateChangedListener dateListener;
    private OnPickerConfirmListener pickerListener;
    /**
     * Created once per dialog and shared with the picker in bindViews, so a time zone set here
     * before loading is the one the picker uses.
     */
    private final DateHelper dateHelper = new DateHelper();
    /**
     * Null until bindViews runs from onLoaded. onConfirm reads the date from it, so confirming
     * needs the layout to have loaded.
     */
    private SingleDateAndTimePicker picker;
    /**
     * Owns the window. It is created in the constructor with the chosen layout, shown by onShow
     * and dismissed by onConfirm.
     */
    private PickerDialog dialog;

    /**
     * Receives the picker's date when the confirm button is pressed.
     */
    public interface OnDateChangedListener {
        void onDateChanged(Date displayed);
    }

    /**
     * Receives the bound picker each time the layout loads, after all settings are applied, so it
     * can adjust the picker further.
     */
    public interface OnPickerConfirmListener {
        void onPickerChanged(SingleDateAndTimePicker displayed);
    }

    /**
     * Collects settings and copies them into a new dialog in build. Colors, the picker listener
     * and isAmPm are copied only when non-null; every other field is copied as is.
     */
    public static class Builder {

        private boolean wheelStyleFlag;
        private boolean wheelStyle;
        private boolean curved, mustBeOnFuture;
        private Boolean isAmPm;
        private Date minDate, maxDate, defaultDate;
        private OnDateChangedListener dateListener;
        private OnPickerConfirmListener pickerListener;
        private int stepSizeMinutes = 5;
        private SimpleDateFormat dayFormatter;
        private Locale locale;
        private TimeZone timeZone;
        private SingleDateAndTimeDialog dialog;
        private String titleText, todayText;
        private Integer titleTextSize,pickerHeight,textColor,todayTextColor,backgroundColor;
        private final Context context;
        /**
         * By default days, hours and minutes are shown, and years, months and days of month are
         * hidden, matching the constructor.
         */
        private boolean displayYears,displayMonths,displayDaysOfMonth,displayDays=true,displayHours=true,displayMinutes=true;

        public Builder(Context context) {
            this.displayMonths = false;
            this.displayDaysOfMonth = false;
            this.displayDays = true;
            this.displayHours = true;
            this.displayYears = false;
            this.displayMinutes = true;
            this.wheelStyleFlag = false;
            this.context = context;
            this.backgroundColor = null;
            this.textColor = null;
            this.todayTextColor = null;
        }

        /**
         * Each build creates a fresh dialog and PickerDialog, so later Builder changes do not
         * reach a dialog that was already built.
         */
        public SingleDateAndTimeDialog build() {
            SingleDateAndTimeDialog dialog = new SingleDateAndTimeDialog(context, wheelStyle);
            dialog.setTitle(titleText);
            dialog.setTitleTextSize(titleTextSize);
            dialog.setPickerHeight(pickerHeight);
            dialog.setTodayText(todayText);
            dialog.setDateListener(dateListener);
            dialog.setCurved(curved);
            dialog.setStepSizeMinutes(stepSizeMinutes);
            dialog.setMaxDate(maxDate);
            dialog.setMinDate(minDate);
            dialog.setDefaultDate(defaultDate);
            dialog.setDisplayHours(displayHours);
            dialog.setDisplayMonths(displayMonths);
            dialog.setDisplayYears(displayYears);
            dialog.setDisplayDaysOfMonth(displayDaysOfMonth);
            dialog.setDisplayMinutes(displayMinutes);
            dialog.setWheelStyle(wheelStyleFlag);
            dialog.setDisplayDays(displayDays);
            dialog.setDayFormatter(dayFormatter);
            dialog.setLocale(locale);
            dialog.setMustBeOnFuture(mustBeOnFuture);
            dialog.setTimeZone(timeZone);
            // Example: with no setTextColor call, textColor stays null here. The dialog then keeps
            // PickerConfig's Color.BLUE, which bindViews uses for the confirm button, the line and
            // the selected text.
            if (textColor != null) dialog.setTextColor(textColor);
            if (backgroundColor != null) dialog.setBackgroundColor(backgroundColor);
            if (todayTextColor != null) dialog.setTodayTextColor(todayTextColor);
            if (pickerListener!=null) dialog.setPickerListener(pickerListener);
            if (isAmPm!=null) dialog.setIsAmPm(isAmPm);
            return dialog;
        }

        public Builder setDefaultDate(Date date) {
            this.defaultDate = date;
            return this;
        }

        public Builder setDateListener(OnDateChangedListener listener) {
            this.dateListener = listener;
            return this;
        }

        public Builder setTimeZone(TimeZone timeZone) {
            this.timeZone = timeZone;
            return this;
        }

        public Builder setMaxDate(Date date) {
            this.maxDate = date;
            return this;
        }

        public Builder setTitle(String title) {
            this.titleText = title;
            return this;
        }

        public Builder setTodayTextColor(int color) {
            this.todayTextColor = color;
            return this;
        }

        public Builder setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        /**
         * Builds a new dialog on every call, keeps it in the dialog field and opens it through
         * onShow.
         */
        public void show() {
            this.dialog = build();
            dialog.onShow();
        }

    }


    public SingleDateAndTimeDialog setIsAmPm(boolean amPm) {
        this.isAmPm = amPm;
        return this;
    }

    public SingleDateAndTimeDialog setTitleTextSize(Integer titleTextSize) {
        this.titleTextSize = titleTextSize;
        return this;
    }

    private SingleDateAndTimeDialog setDisplayYears(boolean displayYears) {
        this.displayYears = displayYears;
        return this;
    }

    private void setPickerListener(OnPickerConfirmListener pickerListener) {
        this.pickerListener = pickerListener;
    }

    private SingleDateAndTimeDialog setDisplayMonths(boolean displayMonths) {
        this.displayMonths = displayMonths;
        return this;
    }

    public SingleDateAndTimeDialog setPickerHeight(Integer height){
        this.pickerHeight = height;
        return this;
    }

    /**
     * Private, so instances come from the Builder. wheelStyle selects the wheel layout; otherwise
     * the regular picker layout is used.
     */
    private SingleDateAndTimeDialog(Context context, boolean wheelStyle) {
        int idLayout = wheelStyle
                ? PickerLayouts.wheelPickerLayout
                : PickerLayouts.pickerLayout;
        dialog = new PickerDialog(context, idLayout);
        dialog.setListener(new PickerDialog.PickerDialogListener() {
            @Override
            public void onOpen() {

            }

            @Override
            public void onLoaded(View view) {
                // Settings are pushed before the picker listener sees the picker, so the listener
                // observes the configured state and can override it.
                bindViews(view);
                if (pickerListener!=null){
                    pickerListener.onPickerChanged(picker);
                }

            }

            @Override
            public void onClose() {
                // Runs the onCancel hook, which is empty in PickerConfig.
                onCancel();

            }
        });
    }

    public SingleDateAndTimeDialog setTitle(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public SingleDateAndTimeDialog setTodayText(String todayText) {
        this.todayText = todayText;
        return this;
    }

    /**
     * Runs on each onLoaded with the loaded root view. The confirm button, title layout, title and
     * line views are optional and skipped when absent. The picker view must exist, because it is
     * used before any check.
     */
    private void bindViews(View view) {
        picker = view.findViewById(PickerIds.picker);
        picker.setDateHelper(dateHelper);

        // A null pickerHeight keeps the height from the layout. Otherwise this value replaces it,
        // in pixels as LayoutParams expects.
        if ((picker!=null) && (pickerHeight!=null)){
            ViewGroup.LayoutParams params = picker.getLayoutParams();
            params.height = this.pickerHeight;
            picker.setLayoutParams(params);
        }

        TextView confirmTextView = view.findViewById(PickerIds.confirmButton);
        if (confirmTextView!=null){
            confirmTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the confirmation as coming from the button; onConfirm requires this
                    // before notifying the date listener.
                    clicked = true;
                    onConfirm();
                }
            });
            if (textColor!=null){
                confirmTextView.setTextColor(textColor);
            }
            // titleTextSize sizes both the confirm button and the title.
            if (this.titleTextSize!=null){
                confirmTextView.setTextSize(titleTextSize);
            }
        }

        View titleLayout = view.findViewById(PickerIds.titleLayout);
        if (titleLayout!=null){
            // Giving the title bar a click listener makes it clickable, so it consumes taps
            // instead of letting them reach the views behind it.
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Intentionally does nothing
                }
            });
            if (backgroundColor!=null){
                titleLayout.setBackgroundColor(backgroundColor);
            }
        }

        TextView titleTextView = view.findViewById(PickerIds.title);
        if (titleTextView!=null){
            titleTextView.setText(titleText);
            // The title text takes todayTextColor, not textColor.
            if (todayTextColor!=null){
                titleTextView.setTextColor(todayTextColor);
            }
            if (this.titleTextSize!=null){
                titleTextView.setTextSize(titleTextSize);
            }
        }

        // The today label pairs todayText with the moment the layout loads.
        picker.setTodayText(new TodayLabel(this.todayText, new Date()));

        View line = view.findViewById(PickerIds.line);
        if ((textColor!=null) && (line!=null)){
            line.setBackgroundColor(textColor);
        }

        // A curved wheel shows 7 visible items; a flat one shows 5.
        if (curved) {
            picker.setCurved(true);
            picker.setVisibleItemCount(7);
        } else {
            picker.setCurved(false);
            picker.setVisibleItemCount(5);
        }

        picker.setMustBeOnFuture(mustBeOnFuture);
        picker.setStepSizeMinutes(stepSizeMinutes);

        // Formatter, locale, selected color, date bounds, default date and 12/24-hour mode are
        // optional. A null field leaves the picker's own setting in place.
        if (dayFormatter != null)
            picker.setDayFormatter(dayFormatter);

        if (locale != null) {
            picker.setCustomLocale(locale);
        }

        if (textColor!=null){
            picker.setSelectedTextColor(textColor);
        }

        picker.setDisplayYears(displayYears);

        if(minDate != null) {
            picker.setMinDate(minDate);
        }

        if(maxDate != null) {
            picker.setMaxDate(maxDate);
        }

        if(defaultDate != null) {
            picker.setDefaultDate(defaultDate);
        }

        if(isAmPm != null){
            picker.setIsAmPm(isAmPm);
        }

        // The remaining display flags are always pushed, so each column's visibility follows the
        // stored flags.
        picker.setDisplayDays(displayDays);
        picker.setDisplayMonths(displayMonths);
        picker.setDisplayDaysOfMonth(displayDaysOfMonth);
        picker.setDisplayMinutes(displayMinutes);
        picker.setDisplayHours(displayHours);

    }

    public SingleDateAndTimeDialog setLocale(Locale locale) {
        this.locale = locale;
        return this;
    }

    public SingleDateAndTimeDialog setWheelStyle(boolean wheel) {
        return this;
    }

    /**
     * Unlike the other setters, this takes effect at once on the shared DateHelper instead of
     * waiting for bindViews.
     */
    private SingleDateAndTimeDialog setTimeZone(TimeZone timeZone) {
        dateHelper.setTimeZone(timeZone);
        return this;
    }

    public SingleDateAndTimeDialog setDisplayDaysOfMonth(boolean display) {
        this.displayDaysOfMonth = display;
        return this;
    }

    public SingleDateAndTimeDialog setDisplayDays(boolean display) {
        this.displayDays = display;
        return this;
    }

    public SingleDateAndTimeDialog setDisplayHours(boolean display) {
        this.displayHours = display;
        return this;
    }

    public SingleDateAndTimeDialog setDisplayMinutes(boolean display) {
        this.displayMinutes = display;
        return this;
    }

    public SingleDateAndTimeDialog setDayFormatter(SimpleDateFormat formatter) {
        this.dayFormatter = formatter;
        return this;
    }

    public SingleDateAndTimeDialog setDateListener(OnDateChangedListener listener) {
        this.dateListener = listener;
        return this;
    }

    public SingleDateAndTimeDialog setCurved(boolean curved) {
        this.curved = curved;
        return this;
    }

    public SingleDateAndTimeDialog setStepSizeMinutes(int stepSize) {
        this.stepSizeMinutes = stepSize;
        return this;
    }

    public SingleDateAndTimeDialog setMustBeOnFuture(boolean must) {
        this.mustBeOnFuture = must;
        return this;
    }

    public SingleDateAndTimeDialog setMaxDate(Date date) {
        this.maxDate = date;
        return this;
    }

    public SingleDateAndTimeDialog setMinDate(Date date) {
        this.minDate = date;
        return this;
    }

    public SingleDateAndTimeDialog setDefaultDate(Date date) {
        this.defaultDate = date;
        return this;
    }

    /**
     * Dismisses first, then passes picker.getDate() to the listener only when clicked is set. A
     * direct call made before any confirm-button tap closes the dialog without notifying anyone.
     */
    @Override
    public void onConfirm() {
        super.onConfirm();
        dialog.dismiss();
        if (this.dateListener!=null){
            if (clicked) {
                dateListener.onDateChanged(picker.getDate());
           }
        }
    }


    /**
     * Opens the PickerDialog. Settings reach the picker only when the dialog later reports its
     * layout loaded.
     */
    @Override
    public void onShow() {
        super.onShow();
        dialog.display();
    }

}
