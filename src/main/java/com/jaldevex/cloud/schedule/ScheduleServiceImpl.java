/*
 * Turns schedule requests into ServiceParser.send calls. Each method picks a path and a method
 * code (0 for the pulls, then 1, 2 and 4 matching POST, PUT and DELETE in the table below) and
 * passes the body list. Each also supplies a Reader that builds the typed response from the reply
 * and its data. The two pulls expect data to be an object holding totalCount and a detail array,
 * while the pushes and the delete hand data straight to items as the echoed array. The schedule
 * pushes share one Reader through pushSchedules, and the association pushes share one through
 * pushAssociations.
 */
package com.jaldevex.cloud.schedule;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.ServiceParser;
import com.jaldevex.cloud.schedule.add.ScheduleAddResponse;
import com.jaldevex.cloud.schedule.association.ScheduleAssociationItem;
import com.jaldevex.cloud.schedule.association.level.ScheduleLevelRequest;
import com.jaldevex.cloud.schedule.association.list.ScheduleAssociationResponse;
import com.jaldevex.cloud.schedule.create.ScheduleCreateRequest;
import com.jaldevex.cloud.schedule.delete.ScheduleDeleteItem;
import com.jaldevex.cloud.schedule.delete.ScheduleDeleteResponse;
import com.jaldevex.cloud.schedule.list.ScheduleBatchRequest;
import com.jaldevex.cloud.schedule.list.ScheduleListRequest;
import com.jaldevex.cloud.schedule.list.ScheduleResponse;
import com.jaldevex.cloud.schedule.set.ScheduleSetRequest;
import com.jaldevex.cloud.utils.ApiResult;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Schedules and their device links. Bodies are JSON arrays of ScheduleItem / ScheduleAssociationItem
 * (their field names are the keys); replies echo each item as stored with its per-item status.
 *   GET    scheduler/1?start=&limit=&type=          pull      -> ScheduleResponse {schedulerCount,totalCount,schedulerDetails}
 *   POST   bulk-scheduler                           push      -> ScheduleAddResponse (added or edited, by sequence)
 *   POST   scheduler / PUT scheduler/1              add/edit  -> ScheduleAddResponse
 *   DELETE scheduler/1     [{updatedTime,onTime}]   delete    -> ScheduleDeleteResponse
 *   GET    scheduler-association/1?start=&limit=&offset=      -> ScheduleAssociationResponse (list) {associationCount,totalCount,associationDetails}
 *   POST   scheduler-association / PUT scheduler-association/1 -> ScheduleAssociationResponse (api)
 */
public class ScheduleServiceImpl extends ServiceParser implements ScheduleService {

    @Override
    public ApiResult fetchSchedules(ScheduleCreateRequest request, ResponseCallback callback) {
        // start comes from request.getKey(), so the caller's key is the cursor; key 40, limit 20,
        // type 1 gives scheduler/1?start=40&limit=20&type=1.
        return send(request, "scheduler/1?start=" + request.getKey() + "&limit=" + request.getLimit()
                + "&type=" + request.getType(), 0, null, callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                ScheduleResponse response = new ScheduleResponse(reply);
                // When data is missing or not an object, neither items nor totalCount is set, and
                // the bare response still goes back.
                if (data instanceof JSONObject) {
                    response.setItems(items(((JSONObject) data).opt("schedulerDetails"), ScheduleItem.class));
                    response.setTotalCount(((JSONObject) data).optInt("totalCount"));
                }
                return response;
            }
        });
    }

    @Override
    public ApiResult fetchScheduleAssociations(ScheduleLevelRequest request, ResponseCallback callback) {
        // offset is joined with '&', so the '?start=&limit=' part of the table has to come from
        // page.
        return send(request, "scheduler-association/1" + page(request.getTimestamp(), request.getLimit())
                + "&offset=" + request.getOffset(), 0, null, callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                ScheduleAssociationResponse response = new ScheduleAssociationResponse(reply);
                if (data instanceof JSONObject) {
                    response.setItems(items(((JSONObject) data).opt("associationDetails"), ScheduleAssociationItem.class));
                    response.setTotalCount(((JSONObject) data).optInt("totalCount"));
                }
                return response;
            }
        });
    }

    /**
     * Reads the reply exactly as add and edit do, because the bulk endpoint may both add and edit
     * in one call.
     */
    public ApiResult sendBatch(ScheduleBatchRequest request, ResponseCallback callback) {
        return pushSchedules(request, "bulk-scheduler", 1, request.getSchedules(), callback);
    }

    public ApiResult addSchedules(ScheduleListRequest request, ResponseCallback callback) {
        return pushSchedules(request, "scheduler", 1, request.getSchedules(), callback);
    }

    public ApiResult updateSchedules(ScheduleListRequest request, ResponseCallback callback) {
        // Method 2 is the table's PUT, and its reply goes through the same ScheduleAddResponse
        // parsing as an add.
        return pushSchedules(request, "scheduler/1", 2, request.getSchedules(), callback);
    }

    public ApiResult deleteSchedules(ScheduleSetRequest request, ResponseCallback callback) {
        // The body is the request's schedule items, whose keys the table lists as updatedTime and
        // onTime. Unlike the pulls, data is not checked as an object but passed straight to items
        // as the deleted-item array.
        return send(request, "scheduler/1", 4, request.getScheduleItems(), callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                ScheduleDeleteResponse response = new ScheduleDeleteResponse(reply);
                response.setItems(items(data, ScheduleDeleteItem.class));
                return response;
            }
        });
    }

    /**
     * The parameter is the association.update request while pushAssociations takes the
     * association.api one, so the update type must be a subtype of it for this to compile.
     */
    public ApiResult addAssociations(com.jaldevex.cloud.schedule.association.update.ScheduleAssociationRequest request, ResponseCallback callback) {
        return pushAssociations(request, "scheduler-association", 1, callback);
    }

    public ApiResult updateAssociations(com.jaldevex.cloud.schedule.association.update.ScheduleAssociationRequest request, ResponseCallback callback) {
        return pushAssociations(request, "scheduler-association/1", 2, callback);
    }

    /**
     * Shared by sendBatch, addSchedules and updateSchedules: the given list becomes the body, and
     * each echoed item in data is parsed back as ScheduleItem into a ScheduleAddResponse,
     * whichever endpoint was called.
     */
    private ApiResult pushSchedules(com.jaldevex.cloud.WiseRequest request, String path, int method,
                                    ArrayList<ScheduleItem> schedules, ResponseCallback callback) {
        return send(request, path, method, schedules, callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                ScheduleAddResponse response = new ScheduleAddResponse(reply);
                response.setItems(items(data, ScheduleItem.class));
                return response;
            }
        });
    }

    /**
     * Takes the body from request.getAssociations() itself, unlike pushSchedules, which receives
     * the list.
     */
    private ApiResult pushAssociations(com.jaldevex.cloud.schedule.association.api.ScheduleAssociationRequest request,
                                       String path, int method, ResponseCallback callback) {
        return send(request, path, method, request.getAssociations(), callback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                // This is the api-package ScheduleAssociationResponse, not the list-package one
                // the association pull builds.
                com.jaldevex.cloud.schedule.association.api.ScheduleAssociationResponse response =
                        new com.jaldevex.cloud.schedule.association.api.ScheduleAssociationResponse(reply);
                response.setItems(items(data, ScheduleAssociationItem.class));
                return response;
            }
        });
    }
}
