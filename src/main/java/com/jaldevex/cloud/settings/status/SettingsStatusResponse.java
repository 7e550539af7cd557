/*
 * Carries the subscription id and bridge flag from a settings status reply; both stay 0 until
 * SettingsManager sets them from the Data object, and absent keys also read as 0.
 */
package com.jaldevex.cloud.settings.status;

import com.jaldevex.cloud.ApiResponse;

import org.json.JSONObject;

public class SettingsStatusResponse extends ApiResponse {
	
	
	int subscriptionId 	= 0 ;
	int isBridge 		= 0 ;
	
	public SettingsStatusResponse(JSONObject response) {
		super(response);

	}
	
	
	
	public void setSubscriptionId(int subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	
	public void setIsBridge(int isBridge) {
		this.isBridge = isBridge;
	}
	
	public int getSubscriptionId() {
		return subscriptionId;
	}


	public int getIsBridge() {
		return isBridge;
	}
	
}
