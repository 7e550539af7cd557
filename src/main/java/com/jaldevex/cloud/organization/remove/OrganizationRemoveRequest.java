/*
 * Holds the OrganizationKey list a remove call sends; setOrganizations stores the caller's list,
 * not a copy.
 */
package com.jaldevex.cloud.organization.remove;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.model.OrganizationKey;

import java.util.ArrayList;

/**
 * Organizations deleted offline, by id.
 */
public class OrganizationRemoveRequest extends WiseRequest {

    /**
     * Empty by default, so a request built without the setter carries no keys.
     */
    private ArrayList<OrganizationKey> organizations = new ArrayList<>();

    public void setOrganizations(ArrayList<OrganizationKey> organizations) {
        this.organizations = organizations;
    }

    public ArrayList<OrganizationKey> getOrganizations() {
        return organizations;
    }
}
