/*
 * Maps each archive request type to one archive area and to the response class that area is read
 * into. Every handle method goes through pull, which puts the request's start index and limit into
 * the area path and passes a Reader to the inherited send. The Reader gets the whole reply and a
 * data object and builds the response. STATUS_ONLY keeps just the base ApiResponse; every other
 * Reader also copies archiveDetails, as items of one model class, and totalCount. The Readers keep
 * no state, and several request types share an area and its reading.
 */
package com.jaldevex.cloud.archive;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.ServiceParser;
import com.jaldevex.cloud.archive.alert.AlertArchiveRequest;
import com.jaldevex.cloud.archive.asset.AssetArchiveRequest;
import com.jaldevex.cloud.archive.association.GroupAssociationArchiveResponse;
import com.jaldevex.cloud.archive.beacon.BeaconArchiveRequest;
import com.jaldevex.cloud.archive.beacon.BeaconArchiveResponse;
import com.jaldevex.cloud.archive.beacon.WiSeCloudArchiveBeacon;
import com.jaldevex.cloud.archive.beacon.history.BeaconHistoryRequest;
import com.jaldevex.cloud.archive.beacon.slot.BeaconArchiveSlotResponse;
import com.jaldevex.cloud.archive.device.DeviceArchiveRequest;
import com.jaldevex.cloud.archive.device.DeviceListResponse;
import com.jaldevex.cloud.archive.event.EventArchiveRequest;
import com.jaldevex.cloud.archive.floor.FloorArchiveRequest;
import com.jaldevex.cloud.archive.group.GroupArchiveRequest;
import com.jaldevex.cloud.archive.group.GroupArchiveResponse;
import com.jaldevex.cloud.archive.infant.InfantListRequest;
import com.jaldevex.cloud.archive.location.GroupListResponse;
import com.jaldevex.cloud.archive.location.LocationArchiveRequest;
import com.jaldevex.cloud.archive.map.MapArchiveRequest;
import com.jaldevex.cloud.archive.network.NetworkArchiveRequest;
import com.jaldevex.cloud.archive.organization.OrganizationArchiveRequest;
import com.jaldevex.cloud.archive.organization.OrganizationArchiveResponse;
import com.jaldevex.cloud.archive.records.ArchiveDescriptor;
import com.jaldevex.cloud.archive.records.ArchiveEntry;
import com.jaldevex.cloud.archive.records.ArchiveHeader;
import com.jaldevex.cloud.archive.records.ArchiveJob;
import com.jaldevex.cloud.archive.records.ArchiveRecord;
import com.jaldevex.cloud.archive.rule.RuleArchiveRequest;
import com.jaldevex.cloud.archive.scene.SceneArchiveRequest;
import com.jaldevex.cloud.archive.sceneordering.SceneOrderingArchivedRequest;
import com.jaldevex.cloud.archive.schedule.ScheduleArchiveRequest;
import com.jaldevex.cloud.archive.schedule.ScheduleArchiveResponse;
import com.jaldevex.cloud.archive.schedule.ScheduleAssociationArchiveResponse;
import com.jaldevex.cloud.archive.sensor.SensorArchiveRequest;
import com.jaldevex.cloud.archive.sensor.SensorAssociationItem;
import com.jaldevex.cloud.archive.sensor.SensorAssociationResponse;
import com.jaldevex.cloud.archive.tag.TagArchiveRequest;
import com.jaldevex.cloud.archive.user.UserArchiveRequest;
import com.jaldevex.cloud.device.CloudDevice;
import com.jaldevex.cloud.device.group.CloudDeviceGroup;
import com.jaldevex.cloud.group.GroupCommand;
import com.jaldevex.cloud.group.GroupItem;
import com.jaldevex.cloud.model.CloudModel;
import com.jaldevex.cloud.schedule.ScheduleItem;
import com.jaldevex.cloud.schedule.association.ScheduleAssociationItem;
import com.jaldevex.cloud.utils.ApiResult;

import org.json.JSONObject;

/**
 * Archive pulls: the records of an area that were removed or changed state after the cursor. Each is a
 * GET of archive/<area>/1?start=<startIndex>&limit=<limit>, answered with
 * {"archiveCount":n,"totalCount":left,"archiveDetails":[...]} where each detail carries the id, its
 * status and the sequenceNumber that is the next cursor. Areas:
 *   infant        InfantListRequest            -> status only
 *   organization  OrganizationArchiveRequest   -> OrganizationArchiveResponse
 *   asset         AssetArchiveRequest          -> status only
 *   alert         AlertArchiveRequest          -> status only
 *   network       NetworkArchiveRequest        -> status only
 *   scene-ordering SceneOrderingArchivedRequest -> status only
 *   tag           TagArchiveRequest            -> status only
 *   floor         FloorArchiveRequest          -> status only
 *   scene         LocationArchiveRequest       -> GroupListResponse
 *   event         EventArchiveRequest          -> status only
 *   rule          RuleArchiveRequest           -> status only
 *   user          UserArchiveRequest           -> status only
 *   sensor-association SensorArchiveRequest         -> SensorAssociationResponse
 *   device        DeviceArchiveRequest         -> DeviceListResponse
 *   device-count  DeviceArchiveRequest (count) -> status only
 *   map           MapArchiveRequest            -> status only
 *   beacon        BeaconArchiveRequest         -> BeaconArchiveResponse
 *   beacon-status BeaconHistoryRequest         -> BeaconArchiveSlotResponse
 *   record        ArchiveRecord                -> status only
 *   header        ArchiveHeader                -> status only
 *   scheduler     ArchiveEntry                 -> ScheduleArchiveResponse
 *   scheduler-association ArchiveDescriptor            -> ScheduleAssociationArchiveResponse
 *   scheduler     ArchiveJob                   -> ScheduleArchiveResponse
 *   device-group  ArchiveRequest               -> GroupAssociationArchiveResponse
 *   group         GroupArchiveRequest          -> GroupArchiveResponse
 *   scheduler     ScheduleArchiveRequest       -> ScheduleArchiveResponse
 *   scene         SceneArchiveRequest          -> GroupListResponse
 */
public class ArchiveServiceImpl extends ServiceParser implements ArchiveRequestHandler {

    /**
     * Infant pull; only the reply's status reaches the caller.
     */
    @Override
    public ApiResult handle(InfantListRequest request, ResponseCallback responseCallback) {
        return pull(request, "infant", responseCallback, STATUS_ONLY);
    }

    /**
     * Organization pull; details are read as generic CloudModel items, not as a dedicated
     * organization model.
     */
    @Override
    public ApiResult handle(OrganizationArchiveRequest request, ResponseCallback responseCallback) {
        return pull(request, "organization", responseCallback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                OrganizationArchiveResponse response = new OrganizationArchiveResponse(reply);
                // If Data is missing or not a JSON object, items and totalCount stay unset, but
                // the response is still returned with its status instead of an error.
                if (data instanceof JSONObject) {
                    response.setItems(items(((JSONObject) data).opt("archiveDetails"), CloudModel.class));
                    // optInt gives 0 when totalCount is absent, so a missing count reads as
                    // nothing left.
                    response.setTotalCount(((JSONObject) data).optInt("totalCount"));
                }
                return response;
            }
        });
    }

    /**
     * Asset pull; status only.
     */
    @Override
    public ApiResult handle(AssetArchiveRequest request, ResponseCallback responseCallback) {
        return pull(request, "asset", responseCallback, STATUS_ONLY);
    }

    /**
     * Alert pull; the Data part of the reply is ignored.
     */
    @Override
    public ApiResult handle(AlertArchiveRequest request, ResponseCallback responseCallback) {
        return pull(request, "alert", responseCallback, STATUS_ONLY);
    }

    /**
     * Network pull; status only.
     */
    @Override
    public ApiResult handle(NetworkArchiveRequest request, ResponseCallback responseCallback) {
        return pull(request, "network", responseCallback, STATUS_ONLY);
    }

    /**
     * The area segment is scene-ordering, which is not derived from the request's class name.
     */
    @Override
    public ApiResult handle(SceneOrderingArchivedRequest request, ResponseCallback responseCallback) {
        return pull(request, "scene-ordering", responseCallback, STATUS_ONLY);
    }

    /**
     * Tag pull; status only.
     */
    @Override
    public ApiResult handle(TagArchiveRequest request, ResponseCallback responseCallback) {
        return pull(request, "tag", responseCallback, STATUS_ONLY);
    }

    /**
     * Floor pull; status only.
     */
    @Override
    public ApiResult handle(FloorArchiveRequest request, ResponseCallback responseCallback) {
        return pull(request, "floor", responseCallback, STATUS_ONLY);
    }

    /**
     * Location requests go to the scene area and come back as GroupItem entries, the same path and
     * reading as SceneArchiveRequest.
     */
    @Override
    public ApiResult handle(LocationArchiveRequest request, ResponseCallback responseCallback) {
        return pull(request, "scene", responseCallback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                // Built from the whole reply first, so the status is present even when Data cannot
                // be used.
                GroupListResponse response = new GroupListResponse(reply);
                if (data instanceof JSONObject) {
                    // items receives the raw archiveDetails value exactly as opt returns it, which
                    // is null when the key is missing.
                    response.setItems(items(((JSONObject) data).opt("archiveDetails"), GroupItem.class));
                    response.setTotalCount(((JSONObject) data).optInt("totalCount"));
                }
                return response;
            }
        });
    }

    /**
     * Event pull; status only.
     */
    @Override
    public ApiResult handle(EventArchiveRequest request, ResponseCallback responseCallback) {
        return pull(request, "event", responseCallback, STATUS_ONLY);
    }

    /**
     * Rule pull; status only.
     */
    @Override
    public ApiResult handle(RuleArchiveRequest request, ResponseCallback responseCallback) {
        return pull(request, "rule", responseCallback, STATUS_ONLY);
    }

    /**
     * User pull; status only.
     */
    @Override
    public ApiResult handle(UserArchiveRequest request, ResponseCallback responseCallback) {
        return pull(request, "user", responseCallback, STATUS_ONLY);
    }

    /**
     * Sensor requests use the sensor-association area, so their details are read as
     * SensorAssociationItem records rather than sensors.
     */
    @Override
    public ApiResult handle(SensorArchiveRequest request, ResponseCallback responseCallback) {
        return pull(request, "sensor-association", responseCallback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                SensorAssociationResponse response = new SensorAssociationResponse(reply);
                if (data instanceof JSONObject) {
                    response.setItems(items(((JSONObject) data).opt("archiveDetails"), SensorAssociationItem.class));
                    response.setTotalCount(((JSONObject) data).optInt("totalCount"));
                }
                return response;
            }
        });
    }

    /**
     * Device pull; each detail becomes a CloudDevice. handleCount takes the same request type but
     * targets a different area.
     */
    @Override
    public ApiResult handle(DeviceArchiveRequest request, ResponseCallback responseCallback) {
        return pull(request, "device", responseCallback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                DeviceListResponse response = new DeviceListResponse(reply);
                if (data instanceof JSONObject) {
                    response.setItems(items(((JSONObject) data).opt("archiveDetails"), CloudDevice.class));
                    response.setTotalCount(((JSONObject) data).optInt("totalCount"));
                }
                return response;
            }
        });
    }

    /**
     * Same request type as handle(DeviceArchiveRequest), but sent to the device-count area; only
     * the status is kept in the response.
     */
    @Override
    public ApiResult handleCount(DeviceArchiveRequest request, ResponseCallback responseCallback) {
        return pull(request, "device-count", responseCallback, STATUS_ONLY);
    }

    /**
     * Map pull; status only.
     */
    @Override
    public ApiResult handle(MapArchiveRequest request, ResponseCallback responseCallback) {
        return pull(request, "map", responseCallback, STATUS_ONLY);
    }

    /**
     * Beacon pull; details become WiSeCloudArchiveBeacon items inside a BeaconArchiveResponse.
     */
    @Override
    public ApiResult handle(BeaconArchiveRequest request, ResponseCallback responseCallback) {
        return pull(request, "beacon", responseCallback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                BeaconArchiveResponse response = new BeaconArchiveResponse(reply);
                if (data instanceof JSONObject) {
                    response.setItems(items(((JSONObject) data).opt("archiveDetails"), WiSeCloudArchiveBeacon.class));
                    response.setTotalCount(((JSONObject) data).optInt("totalCount"));
                }
                return response;
            }
        });
    }

    /**
     * Beacon status history uses the beacon-status area and the same WiSeCloudArchiveBeacon item
     * class as the beacon pull, but wraps the items in a BeaconArchiveSlotResponse.
     */
    @Override
    public ApiResult handle(BeaconHistoryRequest request, ResponseCallback responseCallback) {
        return pull(request, "beacon-status", responseCallback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                BeaconArchiveSlotResponse response = new BeaconArchiveSlotResponse(reply);
                if (data instanceof JSONObject) {
                    response.setItems(items(((JSONObject) data).opt("archiveDetails"), WiSeCloudArchiveBeacon.class));
                    response.setTotalCount(((JSONObject) data).optInt("totalCount"));
                }
                return response;
            }
        });
    }

    /**
     * Record pull; status only.
     */
    @Override
    public ApiResult handle(ArchiveRecord request, ResponseCallback responseCallback) {
        return pull(request, "record", responseCallback, STATUS_ONLY);
    }

    /**
     * Header pull; status only.
     */
    @Override
    public ApiResult handle(ArchiveHeader request, ResponseCallback responseCallback) {
        return pull(request, "header", responseCallback, STATUS_ONLY);
    }

    /**
     * ArchiveEntry pulls the scheduler area and reads ScheduleItem details, exactly as ArchiveJob
     * and ScheduleArchiveRequest do; a change to how this area is read has to be made in all
     * three.
     */
    @Override
    public ApiResult handle(ArchiveEntry request, ResponseCallback responseCallback) {
        return pull(request, "scheduler", responseCallback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                ScheduleArchiveResponse response = new ScheduleArchiveResponse(reply);
                if (data instanceof JSONObject) {
                    response.setItems(items(((JSONObject) data).opt("archiveDetails"), ScheduleItem.class));
                    response.setTotalCount(((JSONObject) data).optInt("totalCount"));
                }
                return response;
            }
        });
    }

    /**
     * Schedule associations have their own area, scheduler-association, and their details are read
     * as ScheduleAssociationItem.
     */
    @Override
    public ApiResult handle(ArchiveDescriptor request, ResponseCallback responseCallback) {
        return pull(request, "scheduler-association", responseCallback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                ScheduleAssociationArchiveResponse response = new ScheduleAssociationArchiveResponse(reply);
                if (data instanceof JSONObject) {
                    response.setItems(items(((JSONObject) data).opt("archiveDetails"), ScheduleAssociationItem.class));
                    response.setTotalCount(((JSONObject) data).optInt("totalCount"));
                }
                return response;
            }
        });
    }

    /**
     * Same as the ArchiveEntry handler: scheduler area, ScheduleItem details,
     * ScheduleArchiveResponse.
     */
    @Override
    public ApiResult handle(ArchiveJob request, ResponseCallback responseCallback) {
        return pull(request, "scheduler", responseCallback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                ScheduleArchiveResponse response = new ScheduleArchiveResponse(reply);
                if (data instanceof JSONObject) {
                    response.setItems(items(((JSONObject) data).opt("archiveDetails"), ScheduleItem.class));
                    response.setTotalCount(((JSONObject) data).optInt("totalCount"));
                }
                return response;
            }
        });
    }

    /**
     * The plain ArchiveRequest overload is the device-group pull. A subtype whose static type is
     * ArchiveRequest also lands here, because Java picks the overload at compile time from the
     * declared type.
     */
    @Override
    public ApiResult handle(ArchiveRequest request, ResponseCallback responseCallback) {
        return pull(request, "device-group", responseCallback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                GroupAssociationArchiveResponse response = new GroupAssociationArchiveResponse(reply);
                if (data instanceof JSONObject) {
                    // Each device-group detail is read as a CloudDeviceGroup.
                    response.setItems(items(((JSONObject) data).opt("archiveDetails"), CloudDeviceGroup.class));
                    response.setTotalCount(((JSONObject) data).optInt("totalCount"));
                }
                return response;
            }
        });
    }

    /**
     * Group pull; details become GroupCommand entries inside a GroupArchiveResponse.
     */
    @Override
    public ApiResult handle(GroupArchiveRequest request, ResponseCallback responseCallback) {
        return pull(request, "group", responseCallback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                GroupArchiveResponse response = new GroupArchiveResponse(reply);
                if (data instanceof JSONObject) {
                    response.setItems(items(((JSONObject) data).opt("archiveDetails"), GroupCommand.class));
                    response.setTotalCount(((JSONObject) data).optInt("totalCount"));
                }
                return response;
            }
        });
    }

    /**
     * The third route to the scheduler area, read the same way as ArchiveEntry and ArchiveJob.
     */
    @Override
    public ApiResult handle(ScheduleArchiveRequest request, ResponseCallback responseCallback) {
        return pull(request, "scheduler", responseCallback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                ScheduleArchiveResponse response = new ScheduleArchiveResponse(reply);
                if (data instanceof JSONObject) {
                    response.setItems(items(((JSONObject) data).opt("archiveDetails"), ScheduleItem.class));
                    response.setTotalCount(((JSONObject) data).optInt("totalCount"));
                }
                return response;
            }
        });
    }

    /**
     * Scene requests share the scene area and the GroupItem reading with LocationArchiveRequest.
     */
    @Override
    public ApiResult handle(SceneArchiveRequest request, ResponseCallback responseCallback) {
        return pull(request, "scene", responseCallback, new Reader() {
            @Override
            public ApiResponse read(JSONObject reply, Object data) {
                GroupListResponse response = new GroupListResponse(reply);
                if (data instanceof JSONObject) {
                    response.setItems(items(((JSONObject) data).opt("archiveDetails"), GroupItem.class));
                    response.setTotalCount(((JSONObject) data).optInt("totalCount"));
                }
                return response;
            }
        });
    }

    /** Replies whose Data no caller reads: the status alone. */
    private static final Reader STATUS_ONLY = new Reader() {
        // Ignores data and wraps the whole reply, the same JSON the other Readers pass to their
        // response constructors; a single shared instance is enough because it holds no state.
        @Override
        public ApiResponse read(JSONObject reply, Object data) {
            return new ApiResponse(reply);
        }
    };

    /**
     * Builds the path and delegates to send. For area tag, startIndex 40 and limit 20, the path is
     * archive/tag/1?start=40&limit=20. The values are appended unchecked, so a negative start or a
     * zero limit is sent as is. Every request passed here must be an ArchiveRequest, since that is
     * the parameter type.
     */
    private ApiResult pull(ArchiveRequest request, String area, ResponseCallback callback, Reader reader) {
        // The trailing 0 and null are the same for every area, so areas differ only in their path
        // and their Reader.
        return send(request, "archive/" + area + "/1?start=" + request.getStartIndex() + "&limit=" + request.getLimit(),
                0, null, callback, reader);
    }
}
