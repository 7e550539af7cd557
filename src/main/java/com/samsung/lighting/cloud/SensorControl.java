/*
 * Sends sensor-association changes to the cloud and fetches live and archived sensor associations
 * by timestamp. Reads go through two fields, archiveClient and sensorClient, while writes take a
 * sensor service from the WiSeCloudManager instance on each call. Every request starts from
 * fillCommonParams, and toSensorItems maps each WiSeSensorAssociation to a cloud item stamped with
 * the stored sub_org. Results come back only through the caller's ResponseCallback, as no method
 * returns the service result.
 */
package com.samsung.lighting.cloud;

import android.content.Context;

import com.samsung.lighting.domain.model.WiSeSensorAssociation;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.archive.ArchiveRequestHandler;
import com.jaldevex.cloud.archive.ArchiveServiceImpl;
import com.jaldevex.cloud.archive.sensor.ArchiveSensorRequest;
import com.jaldevex.cloud.sensor.SensorService;
import com.jaldevex.cloud.sensor.SensorServiceImpl;
import com.jaldevex.cloud.sensor.association.SensorAssociationItem;
import com.jaldevex.cloud.sensor.association.SensorAssociationRequest;
import com.jaldevex.cloud.sensor.level.SensorLevelRequest;

import java.math.BigDecimal;
import java.util.ArrayList;

public class SensorControl extends BaseCloudManager {
    /**
     * Created along with the object and used only by fetchArchivedSensorAssociations, unlike
     * GroupControl, which makes a new archive client on each archived fetch.
     */
    private ArchiveRequestHandler archiveClient = new ArchiveServiceImpl();
    private SensorService sensorClient = new SensorServiceImpl();


    public SensorControl(Context context) {
        super(context);
    }

    /**
     * Every item gets the same sub_org preference, read again for each item rather than taken from
     * the association; the other nine fields are copied straight across. Output order follows
     * input order, and an empty list gives an empty list.
     */
    private ArrayList<SensorAssociationItem> toSensorItems(ArrayList<WiSeSensorAssociation> wiSeSensorAssociations) {
        ArrayList<SensorAssociationItem> sensorAssociationItems = new ArrayList<>();
        for (WiSeSensorAssociation sensorAssociation : wiSeSensorAssociations) {
            SensorAssociationItem sensorAssociationItem = new SensorAssociationItem();
            sensorAssociationItem.setSubOrgId(preferences.getLong("sub_org"));
            sensorAssociationItem.setSourceId(sensorAssociation.getSourceId());
            sensorAssociationItem.setEventType(sensorAssociation.getEventType());
            sensorAssociationItem.setGroupId(sensorAssociation.getGroupId());
            sensorAssociationItem.setSensorId(sensorAssociation.getSensorId());
            sensorAssociationItem.setOperator(sensorAssociation.getOperator());
            sensorAssociationItem.setDelay(sensorAssociation.getDelay());
            sensorAssociationItem.setRepeatMode(sensorAssociation.getRepeatMode());
            sensorAssociationItem.setHighThreshold(sensorAssociation.getHighThreshold());
            sensorAssociationItem.setLowThreshold(sensorAssociation.getLowThreshold());
            sensorAssociationItems.add(sensorAssociationItem);
        }
        return sensorAssociationItems;
    }

    /**
     * start must parse as a decimal. If it does not, NumberFormatException reaches the caller
     * and nothing is sent.
     */
    public void fetchArchivedSensorAssociations(String start, int limit, ResponseCallback callback) {
        ArchiveSensorRequest request = (ArchiveSensorRequest) fillCommonParams(new ArchiveSensorRequest());
        request.setLimit(limit);
        request.setTimestamp(new BigDecimal(start).doubleValue());
        if (archiveClient != null) {
            archiveClient.handle(request, callback);
        }
    }

    /**
     * Uses a service from WiSeCloudManager rather than sensorClient, so adds and updates go
     * through a different object than fetchSensorAssociations.
     */
    public void addSensorAssociations(ArrayList<WiSeSensorAssociation> wiSeSensorAssociations, ResponseCallback callback) {
        SensorAssociationRequest request = (SensorAssociationRequest)
                fillCommonParams(new SensorAssociationRequest());
        request.setAssociations(toSensorItems(wiSeSensorAssociations));
        WiSeCloudManager.getInstance().createSensorService().addAssociations(request, callback);
    }

    /**
     * Same parsing rule as fetchArchivedSensorAssociations, but routed through sensorClient.
     */
    public void fetchSensorAssociations(String start, int limit, ResponseCallback callback) {
        SensorLevelRequest request = (SensorLevelRequest) fillCommonParams(new SensorLevelRequest());
        request.setLimit(limit);
        request.setTimestamp(new BigDecimal(start).doubleValue());
        if (sensorClient != null) {
            sensorClient.fetchSensorAssociations(request, callback);
        }
    }

    /**
     * Same conversion as addSensorAssociations; only the service method differs. An empty list
     * still sends a request, with an empty association list.
     */
    public void updateSensorAssociations(ArrayList<WiSeSensorAssociation> wiSeSensorAssociations, ResponseCallback callback) {
        SensorAssociationRequest request = (SensorAssociationRequest)
                fillCommonParams(new SensorAssociationRequest());
        request.setAssociations(toSensorItems(wiSeSensorAssociations));
        WiSeCloudManager.getInstance().createSensorService().updateAssociations(request, callback);
    }
}
