package com.jaldevex.cloud.schedule.list;

import com.jaldevex.cloud.schedule.add.ScheduleAddRequest;

/**
 * The name ScheduleControl.pushSchedules builds the schedule push under.
 */
public class ScheduleBatchRequest extends ScheduleAddRequest {
}
