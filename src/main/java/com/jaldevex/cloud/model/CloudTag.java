/*
 * Holds the fields of one paired-device tag as a CloudRecord entry, with plain getters and setters
 * and no checks. Unset numbers stay 0 and unset strings stay null.
 */
package com.jaldevex.cloud.model;

/**
 * A tag the cloud created for a device being paired: id, name, type, status, version and the
 * Base64 pairing key.
 */
public class CloudTag extends CloudRecord {

    /**
     * A long id; type, status and version are separate ints, each set on its own.
     */
    private long tagId;
    private String tagName;
    private int tagType;
    private int tagStatus;
    private int tagVersion;
    /**
     * Kept as the Base64 text; this class does not decode it, so a reader of getTagPairingKey gets
     * the encoded string.
     */
    private String tagPairingKey;

    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getTagType() {
        return tagType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    public int getTagStatus() {
        return tagStatus;
    }

    public void setTagStatus(int tagStatus) {
        this.tagStatus = tagStatus;
    }

    public int getTagVersion() {
        return tagVersion;
    }

    public void setTagVersion(int tagVersion) {
        this.tagVersion = tagVersion;
    }

    public String getTagPairingKey() {
        return tagPairingKey;
    }

    public void setTagPairingKey(String tagPairingKey) {
        this.tagPairingKey = tagPairingKey;
    }
}
