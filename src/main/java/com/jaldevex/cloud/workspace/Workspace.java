package com.jaldevex.cloud.workspace;

/**
 * A workspace (desk) a user is linked to, by id.
 */
public class Workspace {

    private long wsId;

    public long getWsId() {
        return wsId;
    }

    public void setWsId(long wsId) {
        this.wsId = wsId;
    }
}
