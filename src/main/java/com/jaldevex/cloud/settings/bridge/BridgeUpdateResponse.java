/*
 * Holds a bridge update reply, passing the JSON straight to ApiResponse.
 */
package com.jaldevex.cloud.settings.bridge;

import com.jaldevex.cloud.ApiResponse;

import org.json.JSONObject;

public class BridgeUpdateResponse extends ApiResponse {

	public BridgeUpdateResponse(JSONObject response) {
		super(response);

	}
}
