/*
 * Wraps a parsed delete reply: ApiResponse gets the JSON, and the per-id CloudItem results are set
 * afterwards through setItems.
 */
package com.jaldevex.cloud.organization.delete;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.CloudItem;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Organizations deleted: each item carries the id and status (1 = OK).
 */
public class OrganizationDeleteResponse extends ApiResponse {

    /**
     * Starts empty, so a reply whose items were never set reads as zero results.
     */
    private ArrayList<CloudItem> items = new ArrayList<>();

    public OrganizationDeleteResponse(JSONObject json) {
        super(json);
    }

    /**
     * Keeps the given list, not a copy.
     */
    public void setItems(ArrayList<CloudItem> items) {
        this.items = items;
    }

    public ArrayList<CloudItem> getItems() {
        return items;
    }
}
