/*
 * Plain bean with one getter and setter per field and no logic of its own; values are stored
 * exactly as given, with no range or null checks, and unset fields stay at 0 or null.
 */
package com.jaldevex.cloud.model;

/**
 * A link between a user and a workspace in a zone, as sent and as echoed with its status.
 */
public class UserWorkspaceLink {

    private long userId;
    private long wsId;
    private long zoneId;
    /**
     * Neither action nor status is checked against any set of codes here, so any int a caller or
     * parser sets is kept as is.
     */
    private int action;
    private int status;
    private String message;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getWsId() {
        return wsId;
    }

    public void setWsId(long wsId) {
        this.wsId = wsId;
    }

    public long getZoneId() {
        return zoneId;
    }

    public void setZoneId(long zoneId) {
        this.zoneId = zoneId;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
