package com.jaldevex.cloud.settings.bridge;

import android.text.TextUtils;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.utils.CloudConstants;
import com.jaldevex.cloud.utils.log.Logger;

/**
 * 
 * A wrapper for a request object which can be executed by the WiseCloudManager
 * to update the bridge action
 * 
 */

public class BridgeUpdateRequest extends WiseRequest {

	/**********Constants******/
	private static final String TAG = "WiseCloudBridgeUpdatioRequest";

	/******* Fields ********/
	int action = CloudConstants.INVALID_VALUE ;


	@Override
	public int getRequestType() {

		if(super.getRequestType() <= 0)
			return 111;

		return super.getRequestType();
	}

	@Override
	public int getPriority() {

		// Bridge updates default to priority 178, not the 176 used by the settings requests. The
		// fallback is keyed on the request type.
		if(super.getRequestType() <= 0)
			return 178;

		return super.getPriority();
	}

	public void setAction(int action) {
		this.action = action;
	}





	/**
	 * Internal method to perform param validation for the request parameters
	 * @return the error code of the parent validation if it fails, 204 if the
	 * action is not set, else 0
	 */
	@Override
	public int validateSubOrganizationId() {
		// A nonzero parent result is returned unchanged, before the action is checked.
		if(super.validateSubOrganizationId() != 0)
			return super.validateSubOrganizationId() ;

		// Errors are collected as " || "-joined text. An empty string means every check passed.
		String errorMessage	= "" ;



		// The action must be set explicitly. The field starts as INVALID_VALUE.
		if(getAction() == CloudConstants.INVALID_VALUE)
			errorMessage		+= " || INVALID Action PARAM" ;



		if(TextUtils.isEmpty(errorMessage))
			return 0 ;
		else {

			Logger.error(TAG, errorMessage) ;
			// Code 204 stands for any failure found here. The details go only to the log.
			return 204 ;

		}	
	}
	public int getAction() {
		return action;
	}



}
