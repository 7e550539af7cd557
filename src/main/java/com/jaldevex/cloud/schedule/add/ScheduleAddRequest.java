/*
 * Carries the schedule items to push as added or edited; the list starts empty, so a request sent
 * without setSchedules holds no items rather than null.
 */
package com.jaldevex.cloud.schedule.add;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.schedule.ScheduleItem;
import java.util.ArrayList;

/**
 * Push of added or edited schedules.
 */
public class ScheduleAddRequest extends WiseRequest {

    private ArrayList<ScheduleItem> schedules = new ArrayList<>();

    public void setSchedules(ArrayList<ScheduleItem> schedules) {
        this.schedules = schedules;
    }

    public ArrayList<ScheduleItem> getSchedules() {
        return schedules;
    }

}
