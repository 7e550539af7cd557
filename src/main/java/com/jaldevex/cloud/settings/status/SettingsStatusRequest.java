/*
 * Settings status request whose defaults hinge on the inherited request type: when it is zero or
 * less, type 111 and priority 176 are used.
 */
package com.jaldevex.cloud.settings.status;

import com.jaldevex.cloud.WiseRequest;

public class SettingsStatusRequest extends WiseRequest {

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
}
