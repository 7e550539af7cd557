package com.jaldevex.cloud.workstation;

import com.google.gson.annotations.SerializedName;
import com.jaldevex.cloud.model.CloudModel;

/**
 * A workstation: its id (wsId) and zone (zoneId), plus the per-item status, message and timestamp of
 * CloudModel. Workstation bodies and replies carry it as Gson JSON.
 */
public class WorkspaceDetail extends CloudModel {

    @SerializedName("wsId")
    private long workStationId;
    private long zoneId;

    public long getWorkStationId() {
        return workStationId;
    }

    public void setWorkStationId(long workStationId) {
        this.workStationId = workStationId;
    }

    public long getZoneId() {
        return zoneId;
    }

    public void setZoneId(long zoneId) {
        this.zoneId = zoneId;
    }
}
