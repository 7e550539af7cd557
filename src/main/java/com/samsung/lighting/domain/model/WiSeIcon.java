package com.samsung.lighting.domain.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaldevex.cloud.icon.IconItem;

/**
 * Icon file metadata. The status field uses the negative STATUS_ values as sentinels.
 */
public class WiSeIcon extends WiSeBaseModel implements Parcelable {

    public final static short ICON_TYPE_ONE = 1;
    public final static short ICON_TYPE_TWO = 2;
    public final static short ICON_TYPE_THREE = 3;
    public final static short ICON_TYPE_FOUR = 4;
    public final static short ICON_TYPE_FIVE = 5;
    public static final short STATUS_UNSET = -1;
    public static final short STATUS_PENDING = -2;
    public static final short STATUS_FAILED = -3;
    private String fileName;
    private String url;
    private String hash;
    private int width;
    private long tempIconId;
    private long lastModified;
    /**
     * visible is not written to the parcel, so an unparcelled icon is never visible until
     * setVisible is called.
     */
    private boolean visible;
    private long createdTime;
    private int iconId;
    private long timestamp3;
    private int status;
    /**
     * Length in bytes of the local file, stored in file_size. Not parcelled.
     */
    private long fileLength;
    private int parentId;

    public WiSeIcon() {

    }

    /**
     * The read order must match writeToParcel exactly, after the base-class fields, since Parcel
     * holds no field names.
     */
    protected WiSeIcon(Parcel in) {
        super(in);
        fileName = in.readString();
        url = in.readString();
        hash = in.readString();
        width = in.readInt();
        tempIconId = in.readLong();
        lastModified = in.readLong();
        createdTime = in.readLong();
        iconId = in.readInt();
        timestamp3 = in.readLong();
        status = in.readInt();
    }

    public static final Creator<WiSeIcon> CREATOR = new Creator<WiSeIcon>() {
        @Override
        public WiSeIcon createFromParcel(Parcel in) {
            return new WiSeIcon(in);
        }

        @Override
        public WiSeIcon[] newArray(int size) {
            return new WiSeIcon[size];
        }
    };

    /**
     * Icons built from the cloud start at priority 1 and STATUS_PENDING. url, tempIconId and visible
     * are not set here and keep their defaults.
     */
    public WiSeIcon(IconItem icon) {

        fileName = icon.getFileName();
        hash = icon.getHash();
        timestamp3 = icon.getTimestamp();
        createdTime = icon.getCreatedTime();
        width = icon.getWidth();
        iconId = icon.getType();
        lastModified = icon.getLastModified();
        priority = 1;
        status = STATUS_PENDING;
    }

    @Override
    public int getType() {
        // Always 9. Use getIconId for the icon's own id.
        return 9;
    }

    /**
     * Default icons: the id goes to gallery_icon_id, the resource name to the local file uri, the
     * name to file_name and the organization to gallery_organization_id; the parent id is not
     * stored (see WiSeIconStore.toContentValues). An icon drawn from an app resource has no file to
     * upload: it is stored as synced (priority 1, as an icon pulled from the cloud).
     */
    public void setId(int id) {
        this.iconId = id;
    }

    public void setResourceName(String resourceName) {
        this.url = resourceName;
        this.priority = 1;
    }

    public void setName(String name) {
        this.hash = name;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setOrganizationId(long organizationId) {
        this.lastModified = organizationId;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setTempIconId(long tempIconId) {
        this.tempIconId = tempIconId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimestamp3(long timestamp3) {
        this.timestamp3 = timestamp3;
    }

    public String getFileName() {
        return fileName;
    }

    public int getWidth() {
        return width;
    }

    public long getTempIconId() {
        return tempIconId;
    }

    public int getIconId() {
        return iconId;
    }

    public String getUrl() {
        return url;
    }

    public long getLastModified() {
        return lastModified;
    }

    public boolean isVisible() {
        return visible;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public String getHash() {
        return hash;
    }

    public long getTimestamp3() {
        return timestamp3;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public long getFileLength() {
        return fileLength;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(fileName);
        dest.writeString(url);
        dest.writeString(hash);
        dest.writeInt(width);
        dest.writeLong(tempIconId);
        dest.writeLong(lastModified);
        dest.writeLong(createdTime);
        dest.writeInt(iconId);
        dest.writeLong(timestamp3);
        dest.writeInt(status);
    }
}
