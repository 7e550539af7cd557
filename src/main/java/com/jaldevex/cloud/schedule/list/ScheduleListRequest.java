package com.jaldevex.cloud.schedule.list;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.schedule.ScheduleItem;
import java.util.ArrayList;

/**
 * Added or edited schedules, sent with ScheduleServiceImpl.addSchedules or updateSchedules.
 */
public class ScheduleListRequest extends WiseRequest {

    private ArrayList<ScheduleItem> schedules = new ArrayList<>();

    public void setSchedules(ArrayList<ScheduleItem> schedules) {
        this.schedules = schedules;
    }

    public ArrayList<ScheduleItem> getSchedules() {
        return schedules;
    }

}
