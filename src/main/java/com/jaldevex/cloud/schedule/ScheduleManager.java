/*
 * Declares the five schedule calls of the cloud client. Each takes a typed request and a
 * ResponseCallback that receives the outcome, and returns an ApiResult.
 */
package com.jaldevex.cloud.schedule;

import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.archive.schedule.ArchiveRequest;
import com.jaldevex.cloud.schedule.add.AddScheduleRequest;
import com.jaldevex.cloud.schedule.decommission.UserNfcLinkRequest;
import com.jaldevex.cloud.schedule.bulk.DeleteSubOrganizationRequest;
import com.jaldevex.cloud.schedule.list.ScheduleListRequest;
import com.jaldevex.cloud.utils.ApiResult;

public interface ScheduleManager {


    ApiResult getScheduleArchive(ArchiveRequest request,
                                   ResponseCallback callback);

    ApiResult getSchedules(ScheduleListRequest request, ResponseCallback callback);

    ApiResult addSchedule(AddScheduleRequest request, ResponseCallback callback);

    ApiResult decommission(UserNfcLinkRequest request, ResponseCallback callback);

    /**
     * The request type is DeleteSubOrganizationRequest, as declared, so callers pass that type
     * when adding schedules in bulk.
     */
    ApiResult addBulkSchedules(DeleteSubOrganizationRequest request, ResponseCallback callback);
}
