package com.jaldevex.cloud.model;

/**
 * The id of an organization to remove.
 */
public class OrganizationKey {

    private long organizationId;

    public void setOrganizationId(long organizationId) {
        this.organizationId = organizationId;
    }

    public long getOrganizationId() {
        return organizationId;
    }
}
