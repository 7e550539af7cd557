/*
 * Response carrying the UserWorkspaceLink contacts, which are set after the JSON object has been
 * passed to ApiResponse.
 */
package com.jaldevex.cloud.contacts;

import com.google.gson.annotations.Expose;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.UserWorkspaceLink;

import java.util.List;

import org.json.JSONObject;

public class ContactListResponse extends ApiResponse {


    @Expose
    private List<UserWorkspaceLink> contacts;

    public ContactListResponse(JSONObject jsonObject) {
        super(jsonObject);
    }


    public void setContacts(List<UserWorkspaceLink> contacts) {
        this.contacts = contacts;
    }

    public List<UserWorkspaceLink> getContacts() {
        return contacts;
    }


}
