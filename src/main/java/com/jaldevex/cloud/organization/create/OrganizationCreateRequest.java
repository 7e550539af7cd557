/*
 * Holds the CloudModel list a create call sends; the list starts empty, so getOrganizations
 * returns null only after setOrganizations(null).
 */
package com.jaldevex.cloud.organization.create;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.model.CloudModel;

import java.util.ArrayList;

/**
 * Organizations made offline, sent with their local ids.
 */
public class OrganizationCreateRequest extends WiseRequest {

    private ArrayList<CloudModel> organizations = new ArrayList<>();

    /**
     * Keeps the caller's list itself, so later edits to it show in the request.
     */
    public void setOrganizations(ArrayList<CloudModel> organizations) {
        this.organizations = organizations;
    }

    public ArrayList<CloudModel> getOrganizations() {
        return organizations;
    }
}
