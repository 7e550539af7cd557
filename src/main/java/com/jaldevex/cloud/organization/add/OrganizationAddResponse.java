package com.jaldevex.cloud.organization.add;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.CloudModel;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Organizations created: each item carries status (1 = OK), the cloud id, name and type.
 */
public class OrganizationAddResponse extends ApiResponse {

    private ArrayList<CloudModel> organizations = new ArrayList<>();

    public OrganizationAddResponse(JSONObject json) {
        super(json);
    }

    public void setOrganizations(ArrayList<CloudModel> organizations) {
        this.organizations = organizations;
    }

    public ArrayList<CloudModel> getOrganizations() {
        return organizations;
    }
}
