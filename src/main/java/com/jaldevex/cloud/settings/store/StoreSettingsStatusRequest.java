/*
 * Request for storing a settings subscription: it holds a subscription id and an action, both
 * starting at CloudConstants.INVALID_VALUE, and falls back to request type 111 and priority 176
 * when the inherited request type is zero or less. SettingsManager puts the subscription id in the
 * request body and takes its URL and method code from the inherited getters.
 */
package com.jaldevex.cloud.settings.store;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.utils.CloudConstants;

/**
 * A wrapper for a request object which can be executed by the WiSeCloudManager
 * to store the settings subscription
 * 
 */

public class StoreSettingsStatusRequest extends WiseRequest{

	/************** Constants ****************/
	@SuppressWarnings("unused")
	private static final String TAG  = "WiSeCloudStoreSettingsStatusRequest" ;


	/***Fields ***/

	int subscriptionId 	= CloudConstants.INVALID_VALUE;
	int action			= CloudConstants.INVALID_VALUE;

	

	@Override
	public int getRequestType() {

		if(super.getRequestType() <= 0)
			return 111;

		return super.getRequestType();
	}
	
	
	@Override
	public int getPriority() {

		if(super.getRequestType() <= 0)
			return 176;

		return super.getPriority();
	}

	public void setAction(int action) {
		this.action = action;
	}


	public void setSubscriptionId(int subscriptionId)
	{
		this.subscriptionId=subscriptionId;
	}
	
	public int getAction() {
		return action;
	}
	
	public int getSubscriptionId()
	{
		return subscriptionId;
	}
	
	
}
