package com.jaldevex.cloud.schedule;

/**
 * A schedule as ScheduleManagerImpl reads it from the scheduler endpoints: the same record as
 * ScheduleItem.
 */
public class CloudSchedule extends ScheduleItem {
}
