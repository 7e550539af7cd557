package com.jaldevex.cloud.settings;

import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.settings.bridge.BridgeUpdateRequest;
import com.jaldevex.cloud.settings.status.SettingsStatusRequest;
import com.jaldevex.cloud.settings.store.StoreSettingsStatusRequest;
import com.jaldevex.cloud.utils.ApiResult;

/**
 * Methods to perform in order to communicate with the WiSe cloud server.
 * 
 */

public interface SettingsService {

	/**
	 * Executes a service to store a Wise Cloud Settings .
	 * 
	 * <p>
	 * The request object needs to be constructed and can be modified according
	 * to your needs.
	 * </p>
	 * 
	 * @param pSubscriptionRequest
	 *            The request class containing all the relevant parameters for a
	 *            standard Wise Cloud Store service execution.
	 * @param pResponseCallback
	 *            The response callback that receives the result
	 * @return The {@link ApiResult} object of the execution
	 * @throws NullPointerException
	 *             if the {@link StoreSettingsStatusRequest} object passed is
	 *             null
	 * @throws IllegalArgumentException
	 *             if the {@link ResponseCallback} object passed is
	 *             null
	 */
	public ApiResult execute(StoreSettingsStatusRequest pSubscriptionRequest,
			ResponseCallback pResponseCallback) throws NullPointerException,
			IllegalArgumentException;

	/**
	 * Executes a service to get the settings STATUS.
	 * 
	 * <p>
	 * The request object needs to be constructed and can be modified according
	 * to your needs.
	 * </p>
	 * 
	 * @param pSettingsStatusRequest
	 *            The request class containing all the relevant parameters for a
	 *            standard Wise Cloud Settings Status service execution.
	 * @param pResponseCallback
	 *            The response callback that receives the result
	 * @return The {@link ApiResult} object of the execution
	 * @throws NullPointerException
	 *             if the {@link SettingsStatusRequest} object passed is
	 *             null
	 * @throws IllegalArgumentException
	 *             if the {@link ResponseCallback} object passed is
	 *             null
	 */
	public ApiResult execute(SettingsStatusRequest pSettingsStatusRequest,
			ResponseCallback pResponseCallback) throws NullPointerException,
			IllegalArgumentException;

	
	/**
	 * Executes a service to update the bridge action .
	 * 
	 * <p>
	 * The request object needs to be constructed and can be modified according
	 * to your needs.
	 * </p>
	 * 
	 * @param pBridgeUpdateRequest The request class containing all the relevant parameters for a
	 *            standard Wise Cloud Bridge update service execution.
	 * @param pResponseCallback The response callback that receives the result
	 * @return The {@link ApiResult} object of the execution
	 * 
	 */
	public ApiResult execute(BridgeUpdateRequest pBridgeUpdateRequest,
			ResponseCallback pResponseCallback);
}
