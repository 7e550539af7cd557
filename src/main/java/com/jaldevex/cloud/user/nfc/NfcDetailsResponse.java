/*
 * Carries a user's NFC link count and link list; both are filled through the setters after the
 * constructor passes the reply to ApiResponse.
 */
package com.jaldevex.cloud.user.nfc;

import com.jaldevex.cloud.ApiResponse;

import org.json.JSONObject;

import java.util.List;

/**
 * A user's NFC links: count and details.
 */
public class NfcDetailsResponse extends ApiResponse {

    private int userNfcCount;
    /**
     * A raw List, so the element type is not fixed by this class.
     */
    private List userNfcDetails;

    public NfcDetailsResponse(JSONObject json) {
        super(json);
    }

    public void setUserNfcCount(int userNfcCount) {
        this.userNfcCount = userNfcCount;
    }

    public void setUserNfcDetails(List userNfcDetails) {
        this.userNfcDetails = userNfcDetails;
    }
}
