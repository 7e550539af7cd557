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

    /**
     * The type.
     */
    public int a() {
        return type;
    }

    /**
     * The last modification time.
     */
    public long b() {
        return lastModified;
    }

    /**
     * The creation time.
     */
    public long c() {
        return createdTime;
    }

    /**
     * The hash of the file.
     */
    public String d() {
        return hash;
    }

    /**
     * The file name: the URL the icon is downloaded from.
     */
    public String e() {
        return fileName;
    }

    /**
     * The time the cloud stored the icon.
     */
    public long f() {
        return timestamp;
    }

    /**
     * The width in pixels.
     */
    public int g() {
        return width;
    }
}
