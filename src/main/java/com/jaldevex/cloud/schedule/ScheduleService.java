/*
 * Declares the two schedule pulls; each takes a request and a callback and returns an ApiResult
 * from the send attempt, with the callback handed on for the reply.
 */
package com.jaldevex.cloud.schedule;

import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.schedule.association.level.ScheduleLevelRequest;
import com.jaldevex.cloud.schedule.create.ScheduleCreateRequest;
import com.jaldevex.cloud.utils.ApiResult;

/**
 * The schedule pulls ScheduleControl makes through its service field.
 */
public interface ScheduleService {

    /**
     * The request's key, limit and type become the page query in ScheduleServiceImpl.
     */
    ApiResult fetchSchedules(ScheduleCreateRequest request, ResponseCallback callback);

    ApiResult fetchScheduleAssociations(ScheduleLevelRequest request, ResponseCallback callback);
}
