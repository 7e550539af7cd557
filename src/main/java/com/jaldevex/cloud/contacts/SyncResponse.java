/*
 * Response holding a revision, a count and a label, each filled by its setter after ApiResponse
 * handles the JSON object.
 */
package com.jaldevex.cloud.contacts;

import com.jaldevex.cloud.ApiResponse;

import org.json.JSONObject;

public class SyncResponse extends ApiResponse {


    /**
     * revision is a long and count is an int; both default to 0, and label defaults to null, until
     * the setters run.
     */
    private long revision;
    private int count;
    private String label;


    public SyncResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRevision(long revision) {
        this.revision = revision;
    }

    public long getRevision() {
        return revision;
    }

    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }
}
