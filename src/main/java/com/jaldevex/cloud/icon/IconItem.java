package com.jaldevex.cloud.icon;

/**
 * One uploaded icon as the cloud lists it: file name (the absolute URL to download it from), hash,
 * type, width, creation and modification times, and its sequence number (the pull cursor).
 */
public class IconItem {

    private long iconId;
    private String fileName;
    private String hash;
    private int type;
    private int flag;
    private int width;
    private long createdTime;
    private long lastModified;
    private long timestamp;
    private double sequenceNumber;

    public double getSequenceNumber() {
        return sequenceNumber;
    }

    public int getType() {
        return type;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public long getLastModified() {
        return lastModified;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public String getHash() {
        return hash;
    }

    /**
     * The file name: the URL the icon is downloaded from.
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * The time the cloud stored the icon.
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The width in pixels.
     */
    public int getWidth() {
        return width;
    }
}
