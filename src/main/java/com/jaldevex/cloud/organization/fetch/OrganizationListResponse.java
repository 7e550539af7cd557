/*
 * Holds one parsed page of organizations: ApiResponse keeps the JSON, and the page's CloudModel
 * items and its count are filled in through the setters after construction.
 */
package com.jaldevex.cloud.organization.fetch;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.CloudModel;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of organizations; getTotalCount is the count left from the cursor on, this page
 * included.
 */
public class OrganizationListResponse extends ApiResponse {

    private ArrayList<CloudModel> organizations = new ArrayList<>();
    /**
     * Stays 0 until setTotalCount runs, so a response whose count was never set reads as having
     * nothing left.
     */
    private int totalCount;

    public OrganizationListResponse(JSONObject json) {
        super(json);
    }

    /**
     * Keeps the given list itself; the default empty list is replaced, not filled.
     */
    public void setOrganizations(ArrayList<CloudModel> organizations) {
        this.organizations = organizations;
    }

    public ArrayList<CloudModel> getOrganizations() {
        return organizations;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
