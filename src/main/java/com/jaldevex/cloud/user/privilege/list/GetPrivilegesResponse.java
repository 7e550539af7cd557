/*
 * Carries the privilege count and the privilege list a feature offers; both are set after the
 * constructor passes the reply to ApiResponse.
 */
package com.jaldevex.cloud.user.privilege.list;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.user.privilege.Privilege;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The privileges a feature offers.
 */
public class GetPrivilegesResponse extends ApiResponse {

    /**
     * Set on its own, so it need not match the size of privilegeDetails.
     */
    private int privilegeCount;
    /**
     * Stays null until setPrivilegeDetails runs.
     */
    private ArrayList<Privilege> privilegeDetails;

    public GetPrivilegesResponse(JSONObject json) {
        super(json);
    }

    public void setPrivilegeCount(int privilegeCount) {
        this.privilegeCount = privilegeCount;
    }

    public void setPrivilegeDetails(ArrayList<Privilege> privilegeDetails) {
        this.privilegeDetails = privilegeDetails;
    }
}
