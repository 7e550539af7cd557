package com.jaldevex.cloud.schedule.association.level;

import com.jaldevex.cloud.schedule.association.list.ScheduleAssociationRequest;

/**
 * The name ScheduleControl.fetchScheduleAssociations builds the schedule-link pull under.
 */
public class ScheduleLevelRequest extends ScheduleAssociationRequest {
}
