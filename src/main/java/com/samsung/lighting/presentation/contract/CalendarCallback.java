package com.samsung.lighting.presentation.contract;

import java.util.Calendar;

/**
 * Callbacks for Schedule calendar/time
 */

public interface CalendarCallback {
    /**
     * When start time is selected by the user, this call back would get notified
     *
     * @param sTime the time
     */
    void onStartSelected(Calendar sTime);

    /**
     * When end time is selected by the user, this call back would get notified
     *
     * @param eTime the time
     */
    void onEndSelected(Calendar eTime);
}
