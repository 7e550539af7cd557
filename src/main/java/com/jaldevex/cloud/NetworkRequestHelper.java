/*
 * Copies the cache setting from a WiseRequest onto a NetworkRequest, rejecting null arguments, but
 * only when the caller set caching explicitly; otherwise the network request keeps its own cache
 * configuration.
 */
package com.jaldevex.cloud;

import com.evrabex.network.http.NetworkRequest;

public class NetworkRequestHelper
{

	public static <T extends NetworkRequest> T applyRequestSettings(T networkRequest, WiseRequest request)
	{
		if(networkRequest == null)
		{
			throw new IllegalArgumentException("networkRequest can't be null");
		}
		if(request == null)
		{
			throw new IllegalArgumentException("request can't be null");
		}

		if(request.isCacheEnabledSet())
		{
			networkRequest.setCacheConfigured(true);
			networkRequest.setCacheEnabled(request.isCacheEnabled());
		}

		return networkRequest;
	}
}
