/*
 * Holds one page of privilege records from a server reply. The constructor passes the JSON only to
 * ApiResponse, so the count and the list stay 0 and null until setPrivilegeCount and
 * setPrivilegeDetails fill them.
 */
package com.jaldevex.cloud.user.privilege.settings;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.api.transaction.TransactionRecord;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of privilege settings; getTotalCount is the privilegeCount the server reported.
 */
public class GetPrivilegeSettingsResponse extends ApiResponse {

    private int privilegeCount;
    /**
     * The list passed to setPrivilegeDetails is stored as given; getPrivileges and getItems return
     * that same list, so a change made through either one shows in the other.
     */
    private ArrayList<TransactionRecord> privileges;

    public GetPrivilegeSettingsResponse(JSONObject json) {
        super(json);
    }

    public void setPrivilegeCount(int privilegeCount) {
        this.privilegeCount = privilegeCount;
    }

    public void setPrivilegeDetails(ArrayList<TransactionRecord> privileges) {
        this.privileges = privileges;
    }

    public ArrayList<TransactionRecord> getPrivileges() {
        return privileges;
    }

    public ArrayList<TransactionRecord> getItems() {
        return privileges;
    }

    public int getTotalCount() {
        return privilegeCount;
    }
}
