package com.jaldevex.cloud.schedule.create;

import com.jaldevex.cloud.schedule.list.ScheduleRequest;

/**
 * The name ScheduleControl.fetchSchedules builds the schedule pull under.
 */
public class ScheduleCreateRequest extends ScheduleRequest {
}
