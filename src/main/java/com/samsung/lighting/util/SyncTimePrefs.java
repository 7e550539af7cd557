/*
 * Stores the last sync time of each entity type as a double in a PreferenceStore, one key per
 * entity, through one shared instance. getInstance creates the store on its first call and ignores
 * the context on every later call. Reads for the group archive, device archive and both sensor
 * association times return 0 for negative stored values. resetAll writes 0 to all fifteen keys.
 */
package com.samsung.lighting.util;

import android.content.Context;

public class SyncTimePrefs {
    /**
     * Created eagerly, but its methods depend on store, which only getInstance assigns. store is
     * static, so every instance shares the same one.
     */
    private static SyncTimePrefs instance = new SyncTimePrefs();

    private static PreferenceStore store;

    public static SyncTimePrefs getInstance(Context context) {
        // Once a store exists, later contexts are ignored.
        if (store == null) {
            store = new PreferenceStore(context);

        }
        return instance;
    }

    /**
     * Saved times are looked up by these exact strings, so renaming a key leaves any earlier saved
     * value unread under the new name.
     */
    final String keyLoggedInTime = "loggedInTime";
    final String keySubOrgSyncTime = "subOrgSyncTime";
    final String keyGroupSyncTime = "groupSyncTime";
    final String keyDeviceArchiveSyncTime = "deviceArchiveSyncTime";
    final String keyDeviceSyncTime = "deviceSyncTime";
    final String keyGroupArchiveSyncTime = "groupArchiveSyncTime";
    final String keySensorAssociationArchiveSyncTime = "sensorAssociationArchiveSyncTime";
    final String keySensorAssociationSyncTime = "sensorAssociationSyncTime";
    final String keyBeaconArchiveSyncTime = "beaconArchiveSyncTime";
    final String keyListenBeaconArchivedSyncTime = "listenBeaconArchivedSyncTime";
    final String keyConfigureBeaconSyncTime = "configureBeaconSyncTime";
    final String keyLibraryBeaconSyncTime = "libraryBeaconSyncTime";
    final String keyListenBeaconSyncTime = "listenBeaconSyncTime";
    final String keyTagArchiveSyncTime = "tagArchiveSyncTime";
    final String keyTagSyncTime = "tagSyncTime";

    /**
     * Returns whatever the store yields for this key without clamping. The same holds for every
     * getter up to getDeviceSyncTime.
     */
    public double getTagArchiveSyncTime() {
        return store.getDouble(keyTagArchiveSyncTime);
    }

    public void setTagArchiveSyncTime(double time) {
        store.putDouble(keyTagArchiveSyncTime, time);
        store.getDouble(keyTagArchiveSyncTime);
    }

    public double getTagSyncTime() {
        return store.getDouble(keyTagSyncTime);
    }

    public void setTagSyncTime(double time) {
        store.putDouble(keyTagSyncTime, time);
        store.getDouble(keyTagSyncTime);
    }

    public double getListenBeaconSyncTime() {
        return store.getDouble(keyListenBeaconSyncTime);
    }

    public void setListenBeaconSyncTime(double time) {
        store.putDouble(keyListenBeaconSyncTime, time);
    }

    public double getLibraryBeaconSyncTime() {
        return store.getDouble(keyLibraryBeaconSyncTime);
    }

    public void setLibraryBeaconSyncTime(double time) {
        store.putDouble(keyLibraryBeaconSyncTime, time);
    }

    public double getConfigureBeaconSyncTime() {
        return store.getDouble(keyConfigureBeaconSyncTime);
    }

    public void setConfigureBeaconSyncTime(double time) {
        store.putDouble(keyConfigureBeaconSyncTime, time);
    }

    public double getListenBeaconArchivedSyncTime() {
        return store.getDouble(keyListenBeaconArchivedSyncTime);
    }

    public void setListenBeaconArchivedSyncTime(double time) {
        store.putDouble(keyListenBeaconArchivedSyncTime, time);
    }

    public double getBeaconArchiveSyncTime() {
        return store.getDouble(keyBeaconArchiveSyncTime);
    }

    public void setBeaconArchiveSyncTime(double time) {
        store.putDouble(keyBeaconArchiveSyncTime, time);
    }

    public double getLoggedInTime() {
        return store.getDouble(keyLoggedInTime);
    }

    public void setLoggedInTime(double time) {
        store.putDouble(keyLoggedInTime, time);
    }

    public double getSubOrgSyncTime() {
        return store.getDouble(keySubOrgSyncTime);
    }

    public void setSubOrgSyncTime(double time) {
        store.putDouble(keySubOrgSyncTime, time);
    }

    public double getGroupSyncTime() {
        return store.getDouble(keyGroupSyncTime);
    }

    public void setGroupSyncTime(double time) {
        store.putDouble(keyGroupSyncTime, time);
    }

    public double getDeviceSyncTime() {
        return store.getDouble(keyDeviceSyncTime);
    }

    public void setDeviceSyncTime(double time) {
        store.putDouble(keyDeviceSyncTime, time);
    }

    public double getGroupArchiveSyncTime() {
        // Values of zero or below come back as 0, so a stored -1 reads as 0. NaN passes through,
        // because any comparison with NaN is false.
        double time = store.getDouble(keyGroupArchiveSyncTime);
        if(time <= 0)
            return 0;

        return time;
    }

    public void setGroupArchiveSyncTime(double time) {
        store.putDouble(keyGroupArchiveSyncTime, time);
    }

    public double getDeviceArchiveSyncTime() {
        double time = store.getDouble(keyDeviceArchiveSyncTime);
        if(time <= 0)
            return 0;

        return time;
    }

    public void setDeviceArchiveSyncTime(double time) {
        store.putDouble(keyDeviceArchiveSyncTime, time);
    }

    public double getSensorAssociationArchiveSyncTime() {
        // Only negative values are replaced by 0, so a stored -5 reads as 0 and a stored 0 comes
        // back unchanged.
        double time = store.getDouble(keySensorAssociationArchiveSyncTime);
        if(time < 0)
            return 0;

        return time;
    }

    public void setSensorAssociationArchiveSyncTime(double time) {
        store.putDouble(keySensorAssociationArchiveSyncTime, time);
    }

    public double getSensorAssociationSyncTime() {
        double time = store.getDouble(keySensorAssociationSyncTime);
        if(time < 0)
            return 0;

        return time;
    }

    public void setSensorAssociationSyncTime(double time) {
        store.putDouble(keySensorAssociationSyncTime, time);
    }

    /**
     * Reset the sync time for all the entities.
     */
    public void resetAll(){
        // Covers each of the fifteen keys declared above. A newly added key needs its own setter
        // call here, or its value survives a reset.
        setDeviceArchiveSyncTime(0d);
        setDeviceSyncTime(0d);
        setGroupArchiveSyncTime(0d);
        setGroupSyncTime(0d);
        setLoggedInTime(0d);
        setSubOrgSyncTime(0d);
        setSensorAssociationArchiveSyncTime(0d);
        setSensorAssociationSyncTime(0d);
        setBeaconArchiveSyncTime(0d);
        setListenBeaconArchivedSyncTime(0d);
        setConfigureBeaconSyncTime(0d);
        setLibraryBeaconSyncTime(0d);
        setListenBeaconSyncTime(0d);
        setTagSyncTime(0d);
        setTagArchiveSyncTime(0d);
    }
}
