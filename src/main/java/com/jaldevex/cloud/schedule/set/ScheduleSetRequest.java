package com.jaldevex.cloud.schedule.set;

import com.jaldevex.cloud.schedule.delete.ScheduleDeleteRequest;

/**
 * The name ScheduleControl.deleteSchedules builds the schedule delete under.
 */
public class ScheduleSetRequest extends ScheduleDeleteRequest {
}
