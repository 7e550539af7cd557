/*
 * Request carrying a list of UserWorkspaceLink contacts marked for Gson serialization.
 */
package com.jaldevex.cloud.contacts;

import com.google.gson.annotations.Expose;
import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.model.UserWorkspaceLink;

import java.util.List;

public class ContactListRequest extends WiseRequest {

    @Expose
    private List<UserWorkspaceLink> contacts;

    public void setContacts(List<UserWorkspaceLink> contacts) {
        this.contacts = contacts;
    }

    public List<UserWorkspaceLink> getContacts() {
        return contacts;
    }

    /**
     * Returns 0 whatever the contacts list holds, including null.
     */
    public int validate() {
        return 0;
    }
}
