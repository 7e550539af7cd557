/*
 * Progress of one OTA process as read from an otaProgressData entry: its location hierarchy by id
 * and name, device type, hardware and software versions, timestamp, overall percentage and the
 * per-OTA device and bridge lists. OtaService creates one instance per entry and fills every field
 * with optLong, optInt, optString or optDouble, so absent keys become 0, an empty string or NaN.
 * The OtaDataItem list is the only nested part and is read from the entry's otaData array.
 */
package com.jaldevex.cloud.ota;

import java.util.ArrayList;

public class OtaProcessProgress {

    long processId ;
    long regionId ;
    long officeId ;
    long floorId ;
    long zoneId ;
    String regionName ;
    String officeName ;
    String floorName ;
    String zoneName ;
    int deviceType ;
    String hwVersion ;
    String swVersion ;
    /**
     * Kept as the raw string from the reply; no parsing or format check happens here.
     */
    String timestamp ;
    /**
     * Read with optDouble, so it is NaN when the entry has no percentage key.
     */
    double percentage ;


    /**
     * Null, not empty, when the entry has no otaData array or the array is empty, so callers need
     * a null check before iterating.
     */
    ArrayList<OtaDataItem> otaDataList;



    public ArrayList<OtaDataItem> getOtaDataList() {
        return otaDataList;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setProcessId(long processId) {
        this.processId = processId;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setOtaDataList(ArrayList<OtaDataItem> otaDataList) {
        this.otaDataList = otaDataList;
    }

    public long getProcessId() {
        return processId;
    }

    public void setRegionId(long regionId) {
        this.regionId = regionId;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public long getRegionId() {
        return regionId;
    }

    public void setOfficeId(long officeId) {
        this.officeId = officeId;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public long getOfficeId() {
        return officeId;
    }

    public void setFloorId(long floorId) {
        this.floorId = floorId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public long getFloorId() {
        return floorId;
    }

    public void setZoneId(long zoneId) {
        this.zoneId = zoneId;
    }

    public void setHwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

    public long getZoneId() {
        return zoneId;
    }

    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getOfficeName() {
        return officeName;
    }

    public String getFloorName() {
        return floorName;
    }

    public String getZoneName() {
        return zoneName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getHwVersion() {
        return hwVersion;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public double getPercentage() {
        return percentage;
    }
}
