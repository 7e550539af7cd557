/*
 * Extends the mesh device with a tag's id, name, type, status and version, each held in a plain
 * field and written through its own setter with no checks or conversion.
 */
package com.evrabex.wiseconnect.devices;

import com.evrabex.wiseconnect.WiSeMeshDevice;

/**
 * A tag (type codes 8001-8003), advertised by the tag advertiser.
 */
public class WiSeMeshTag extends WiSeMeshDevice {

    public WiSeMeshTag() {
    }

    /**
     * A long, so tag ids past the int range still fit.
     */
    private long tagId;
    private String tagName;
    private int tagType;
    private int tagStatus;
    private int tagVersion;

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    public void setTagStatus(int tagStatus) {
        this.tagStatus = tagStatus;
    }

    public void setTagVersion(int tagVersion) {
        this.tagVersion = tagVersion;
    }
}
