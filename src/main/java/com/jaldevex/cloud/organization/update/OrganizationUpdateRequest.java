/*
 * Holds the CloudModel list an update call sends; the list starts empty, and setOrganizations
 * stores the caller's list, not a copy.
 */
package com.jaldevex.cloud.organization.update;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.model.CloudModel;

import java.util.ArrayList;

/**
 * Organizations renamed or retyped offline.
 */
public class OrganizationUpdateRequest extends WiseRequest {

    private ArrayList<CloudModel> organizations = new ArrayList<>();

    public void setOrganizations(ArrayList<CloudModel> organizations) {
        this.organizations = organizations;
    }

    public ArrayList<CloudModel> getOrganizations() {
        return organizations;
    }
}
