package com.jaldevex.cloud.schedule.association.update;

/**
 * The name ScheduleControl builds the schedule-link push under.
 */
public class ScheduleAssociationRequest extends com.jaldevex.cloud.schedule.association.api.ScheduleAssociationRequest {
}
