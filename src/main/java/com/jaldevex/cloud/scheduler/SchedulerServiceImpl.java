package com.jaldevex.cloud.scheduler;

import com.jaldevex.cloud.schedule.ScheduleServiceImpl;

/**
 * The schedule service under the name WiSeCloudManager.createScheduleService builds.
 */
public class SchedulerServiceImpl extends ScheduleServiceImpl implements SchedulerService {
}
