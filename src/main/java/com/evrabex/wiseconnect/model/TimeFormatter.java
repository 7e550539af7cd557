/*
 * Turns epoch milliseconds into display strings with fixed patterns in the default locale and time
 * zone, and reads single fields from a Calendar the caller supplies.
 */
package com.evrabex.wiseconnect.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Time texts of the schedule screens, from epoch milliseconds in the phone's zone. */
public class TimeFormatter {

    /**
     * Creates a new formatter on each call, so no SimpleDateFormat instance, which is not
     * thread-safe, is shared.
     */
    private static String pattern(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static String format(long millis) {
        // hh is the 12-hour clock, so 14:05 prints as 02:05 PM, with the AM/PM text following the
        // locale.
        return pattern("hh:mm a", millis);
    }

    public static String formatTime(long millis) {
        return pattern("hh:mm a", millis);
    }

    public static String formatDate(long millis) {
        return pattern("dd MMM yyyy", millis);
    }

    public static String formatScheduledTime(long millis) {
        return pattern("dd MMM yyyy, hh:mm a", millis);
    }

    public static int getYear(Calendar calendar) {
        return calendar.get(Calendar.YEAR);
    }

    public static int getMonth(Calendar calendar) {
        // Calendar months start at 0, so January returns 0.
        return calendar.get(Calendar.MONTH);
    }

    public static int getDayOfMonth(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static int getHour(Calendar calendar) {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(Calendar calendar) {
        return calendar.get(Calendar.MINUTE);
    }
}
