package com.jaldevex.cloud.scheduler;

import com.jaldevex.cloud.schedule.ScheduleService;

/**
 * The schedule service under the name WiSeCloudManager.createScheduleService returns.
 */
public interface SchedulerService extends ScheduleService {
}
