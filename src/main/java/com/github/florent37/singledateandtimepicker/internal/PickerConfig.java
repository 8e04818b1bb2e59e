/*
 * Holds the shared picker settings: date bounds, display flags, colors, formatter, locale and step
 * size. SingleDateAndTimeDialog fills these in and later applies them to its picker. onConfirm,
 * onShow and onCancel are empty hooks for subclasses.
 */
package com.github.florent37.singledateandtimepicker.internal;

import android.graphics.Color;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class PickerConfig {

    protected Date minDate, defaultDate, maxDate;
    protected boolean clicked, curved, mustBeOnFuture;
    protected Boolean isAmPm;
    protected SimpleDateFormat dayFormatter;
    protected Locale locale;
    protected int stepSizeMinutes;
    /**
     * These are boxed so that null means "leave the view's color alone". The dialog applies each
     * one only when it is non-null, and todayTextColor starts null.
     */
    protected Integer textColor,backgroundColor,todayTextColor;
    protected boolean displayYears, displayMonths, displayDaysOfMonth, displayDays, displayHours, displayMinutes;

    public PickerConfig(){
        this.backgroundColor = Color.WHITE;
        this.textColor = Color.BLUE;
        this.todayTextColor = null;
        this.clicked = false;
        this.curved = false;
        this.mustBeOnFuture = false;
        this.stepSizeMinutes = 5;
    }

    public void setBackgroundColor(Integer color){
        this.backgroundColor = color;
    }

    public void setTextColor(Integer color){
        this.textColor = color;
    }

    public void setTodayTextColor(int color){
        this.todayTextColor = color;
    }

    public void onConfirm(){}

    public void onShow(){}

    protected void onCancel(){}

}
