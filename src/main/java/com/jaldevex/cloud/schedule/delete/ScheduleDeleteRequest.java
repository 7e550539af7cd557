/*
 * Carries the schedules to delete, each as a ScheduleItemRequest holding its on time and updated
 * time; the list starts empty, so a request whose list is never set sends no items.
 */
package com.jaldevex.cloud.schedule.delete;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.schedule.set.ScheduleItemRequest;
import java.util.ArrayList;

/**
 * Push of deleted schedules.
 */
public class ScheduleDeleteRequest extends WiseRequest {

    private ArrayList<ScheduleItemRequest> scheduleItems = new ArrayList<>();

    public void setScheduleItems(ArrayList<ScheduleItemRequest> scheduleItems) {
        this.scheduleItems = scheduleItems;
    }

    public ArrayList<ScheduleItemRequest> getScheduleItems() {
        return scheduleItems;
    }

}
