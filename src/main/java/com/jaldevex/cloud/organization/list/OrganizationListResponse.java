package com.jaldevex.cloud.organization.list;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.CloudModel;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Organizations updated: each item carries status (1 = OK), the old id and the cloud id.
 */
public class OrganizationListResponse extends ApiResponse {

    private ArrayList<CloudModel> organizations = new ArrayList<>();

    public OrganizationListResponse(JSONObject json) {
        super(json);
    }

    public void setOrganizations(ArrayList<CloudModel> organizations) {
        this.organizations = organizations;
    }

    public ArrayList<CloudModel> getOrganizations() {
        return organizations;
    }
}
