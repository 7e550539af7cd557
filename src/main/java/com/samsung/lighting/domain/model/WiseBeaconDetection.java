/*
 * Record of one sighting. The constructor fixes what was heard and through whom: node type, uuid
 * bytes, major, minor, node id, alias, via name and the mesh flag. Only lastSeen, rssi, missCount
 * and status have setters, so a caller can refresh an existing detection in place.
 */
package com.samsung.lighting.domain.model;

/**
 * One detection of a beacon: by the phone itself, or relayed by the mesh node nodeId (isMesh),
 * whose name is viaName.
 */
public class WiseBeaconDetection {
    private int nodeType;
    private long lastSeen;
    /**
     * The array reference is stored as passed, not copied, and getUuid returns that same array.
     * Changing the caller's array therefore changes this detection's uuid.
     */
    private byte[] uuid;
    private int major;
    private int minor;
    private int nodeId;
    private String modelAlias;
    private int rssi;
    private String viaName;
    private boolean isMesh;
    /**
     * Neither this nor status is set by the constructor, so both start at 0 until their setters
     * are called.
     */
    private int missCount;
    private int status;

    public WiseBeaconDetection(int nodeType, long lastSeen, byte[] uuid, int major, int minor, int nodeId,
                               String modelAlias, int rssi, String viaName, boolean isMesh) {
        this.nodeType = nodeType;
        this.lastSeen = lastSeen;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.nodeId = nodeId;
        this.modelAlias = modelAlias;
        this.rssi = rssi;
        this.viaName = viaName;
        this.isMesh = isMesh;
    }

    public int getNodeType() {
        return nodeType;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    /**
     * Returns the same field as getLastSeen, so setLastSeen changes what both return.
     */
    public long getTimestamp() {
        return lastSeen;
    }

    public byte[] getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getNodeId() {
        return nodeId;
    }

    public String getModelAlias() {
        return modelAlias;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getViaName() {
        return viaName;
    }

    public boolean isMesh() {
        return isMesh;
    }

    public int getMissCount() {
        return missCount;
    }

    public void setMissCount(int missCount) {
        this.missCount = missCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
