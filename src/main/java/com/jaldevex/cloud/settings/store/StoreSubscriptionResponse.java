package com.jaldevex.cloud.settings.store;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.utils.CloudConstants;

import org.json.JSONObject;

/**
 * Result of storing a settings subscription. The manager fills it only after the server status
 * equals 20001.
 */
public class StoreSubscriptionResponse extends ApiResponse{

	
	/**
	 * Stays INVALID_VALUE unless the first Data item has status 1.
	 */
	int subscriptionId = CloudConstants.INVALID_VALUE;
	
	public StoreSubscriptionResponse(JSONObject response) {
		super(response);
		
	}

	
	/**
	 * 
	 * @param subscriptionId Sets subscriptionId received from the server 
	 */
	public void setSubscriptionId(int subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	
	/**
	 * @return subscriptionId received from the server
	 */
	public int getSubscriptionId() {
		return subscriptionId;
	}
}
