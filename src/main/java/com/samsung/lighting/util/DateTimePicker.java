/*
 * Chains a date dialog into a time dialog and reports the combined moment through a
 * CalendarCallback. showDatePicker leads to showTimePicker and ends in onStartSelected, while
 * showDatePickerAlt leads to showTimePickerAdjusted and ends in onEndSelected. Both paths write
 * into the Calendar passed in rather than into a copy, first setting the picked date and then the
 * time with seconds and milliseconds zeroed.
 */
package com.samsung.lighting.util;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.presentation.contract.CalendarCallback;
import com.evrabex.wiseconnect.model.TimeFormatter;

import java.util.Calendar;

public class DateTimePicker {
    Context context;
    CalendarCallback listener;
    /**
     * Hold the most recently created dialogs; each show call replaces them.
     */
    DatePickerDialog datePickerDialog;
    TimePickerDialog timePickerDialog;

    public DateTimePicker(Context context, CalendarCallback callback) {
        this.context = context;
        listener = callback;
    }
    public TimePickerDialog showTimePicker (final Calendar cal, final int year, final int month, final int dayOfMonth){
        TimePickerDialog.OnTimeSetListener TimeReceive = (timePicker, onHour, onMin) -> {
            // The date comes from the captured arguments, so the whole moment is set again here
            // even though the date dialog already set the date.
            cal.set(year, month, dayOfMonth, onHour, onMin, 0);
            cal.set(Calendar.MILLISECOND, 0);
            listener.onStartSelected(cal);
        };
        int hour24hrs = TimeFormatter.getHour(cal);
        int minutes = TimeFormatter.getMinute(cal);
        // The dialog always opens in 24-hour mode.
        boolean is24hr = true;
        // Set Time Picker
        timePickerDialog = new TimePickerDialog(context, R.style.TimePickerTheme, TimeReceive, hour24hrs, minutes, is24hr);
        timePickerDialog.show();
        return timePickerDialog;
    }

    public void showDatePicker(final Calendar cal) {
        DatePickerDialog.OnDateSetListener Datereceive = (arg0, year, month, dayOfMonth) -> {
            // Only year, month and day change here; the time fields keep their earlier values
            // until a time is picked.
            cal.set(year, month, dayOfMonth);
            showTimePicker(cal, year, month, dayOfMonth);
        };
        datePickerDialog = new DatePickerDialog(context, R.style.TimePickerTheme, Datereceive,
                TimeFormatter.getYear(cal),
                TimeFormatter.getMonth(cal), TimeFormatter.getDayOfMonth(cal));
        datePickerDialog.show();
    }
    // A minute value of 59 is replaced by 1 before the picker is shown
    public TimePickerDialog showTimePickerAdjusted (final Calendar cal, final int year, final int month, final int dayOfMonth){
        int minute = cal.get(java.util.Calendar.MINUTE);
        if(minute==59){
            minute=1;
        }
        // The changed minute goes into the caller's Calendar right away, before any time is
        // picked, e.g. 10:59 becomes 10:01 even if the dialog is then dismissed.
        cal.set(Calendar.MINUTE, minute);
        TimePickerDialog.OnTimeSetListener TimeReceive = (timePicker, onHour, onMin) -> {
            cal.set(year, month, dayOfMonth, onHour, onMin, 0);
            cal.set(Calendar.MILLISECOND, 0);
            listener.onEndSelected(cal);
        };
        int hour24hrs = TimeFormatter.getHour(cal);
        int minutes = TimeFormatter.getMinute(cal);
        boolean is24hr = true;
        // Set Time Picker
        timePickerDialog = new TimePickerDialog(context, R.style.TimePickerTheme, TimeReceive, hour24hrs, minutes, is24hr);
        timePickerDialog.show();
        return timePickerDialog;
    }
    public void showDatePickerAlt(final Calendar cal) {
        DatePickerDialog.OnDateSetListener Datereceive = (arg0, year, month, dayOfMonth) -> {
            cal.set(year, month, dayOfMonth);
            showTimePickerAdjusted(cal, year, month, dayOfMonth);
        };
        // Opens on the date the Calendar currently holds.
        datePickerDialog = new DatePickerDialog(context, R.style.TimePickerTheme, Datereceive,
                TimeFormatter.getYear(cal),
                TimeFormatter.getMonth(cal), TimeFormatter.getDayOfMonth(cal));
        datePickerDialog.show();
    }
}
