package com.jaldevex.cloud.schedule;

import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.schedule.association.level.ScheduleLevelRequest;
import com.jaldevex.cloud.schedule.create.ScheduleCreateRequest;
import com.jaldevex.cloud.utils.ApiResult;

/**
 * The schedule pulls ScheduleControl makes through its service field.
 */
public interface ScheduleService {

    ApiResult createSchedule(ScheduleCreateRequest request, ResponseCallback callback);

    ApiResult setScheduleLevel(ScheduleLevelRequest request, ResponseCallback callback);
}
