package com.jaldevex.cloud.model;

/**
 * A named item sent to the cloud (for example a tag to create for a device) and, in replies, the
 * id it got with the per-item status (1 = OK).
 */
public class CloudItem extends CloudRecord {

    private long id;
    private String name;
    private int status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
