/*
 * Sends three kinds of settings calls to the cloud server and turns each JSON reply into a
 * callback. Each execute overload checks local storage for an active connection and builds a
 * SecureApiRequest from the base URL captured at construction, a default or request-supplied path
 * and a method code, then hands it to executeRequest. Replies arrive later through an anonymous
 * listener. The store and status listeners pass them to the public handle methods, which report
 * through the shared callback field, while the bridge listener parses inline. Every success path
 * requires Response.Status.statusCode to equal successCode.
 */
package com.jaldevex.cloud.settings;

import android.text.TextUtils;

import com.jaldevex.cloud.BaseParser;
import com.jaldevex.cloud.NetworkRequestHelper;
import com.jaldevex.cloud.ResponseCallback;
import com.jaldevex.cloud.WiSeCloudManager;
import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.settings.bridge.BridgeUpdateRequest;
import com.jaldevex.cloud.settings.bridge.BridgeUpdateResponse;
import com.jaldevex.cloud.settings.status.SettingsStatusRequest;
import com.jaldevex.cloud.settings.status.SettingsStatusResponse;
import com.jaldevex.cloud.settings.store.StoreSettingsStatusRequest;
import com.jaldevex.cloud.settings.store.StoreSubscriptionResponse;
import com.jaldevex.cloud.client.CloudClient;
import com.jaldevex.cloud.utils.CloudConstants;
import com.jaldevex.cloud.utils.CloudError;
import com.jaldevex.cloud.utils.ApiResult;
import com.jaldevex.cloud.utils.log.Logger;
import com.evrabex.secure.api.SecureApiCallback;
import com.evrabex.secure.api.SecureApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
	 * SettingsManager is the implementation class which provides service methods 
	 * to communicate with the WiSe cloud server.
	 * 
	 */
	public class SettingsManager extends BaseParser implements SettingsService {


		/**
		 * Server status code for success; any other Status.statusCode is passed to onError as the
		 * error code, with statusMessage as the text.
		 */
		final int		successCode 		= 20001 ;

		private static final String TAG = "WiSeCloudSettingsManager";
		

		/**
		 * Read once in the constructor, so a server URL changed later in WiSeCloudManager is not
		 * seen by this instance; each request URL is this value followed directly by the path,
		 * with no separator added.
		 */
		String baseUrl;

		public SettingsManager(){
			
			baseUrl = WiSeCloudManager.getInstance().getServerUrl();

		}
		
		/******** Fields *********/
		ResponseCallback 	callback ;
		CloudClient			requestClient ;


		@Override
		public ApiResult execute(final StoreSettingsStatusRequest request,
				final ResponseCallback callback) {


			if(request == null)
				throw new NullPointerException("Null pointer exception....WiSeCloudStoreSettingsStatusRequest should not be null..") ;

			if(callback == null)
				throw new IllegalArgumentException("WiSeCloudResponseCallback should not be null..") ;

			ApiResult result 		= new ApiResult();

			// When the stored connection status is not active, no request is built or sent and the
			// callback is never called; the caller learns of it only from code 406 in the returned
			// result.
			if(WiSeCloudManager.createLocalStorage().getConnectionStatus() != CloudConstants.STATUS_ACTIVE) {
				result.setCode(406);
				return result;
			}

			// handleStoreSubscriptionResponse reports through this field, not through the
			// parameter. The listener sets it again just before the handler runs, so each reply
			// reaches its own caller.
			this.callback = callback;





			SecureApiCallback secureApiCallBack = new SecureApiCallback() {

				@Override
				public void onObjectResponse(JSONObject response) {
					Logger.debug("onsuccess>>>>>ghjkl>>>>>>", "inside");

					SettingsManager.this.callback = callback;
					handleStoreSubscriptionResponse(request, response);

				}

				@Override
				public void onError(int pErrorCode, String pErrorMessage) {
                    // Transport errors go straight to the caller's callback with the library's
                    // code and message, bypassing the handler.
                    if(callback != null)
					callback.onError(request, new CloudError().setErrorCode
                            (pErrorCode).setErrorMessage(pErrorMessage));
				}

				// Array replies are dropped without any callback.
				@Override
				public void onArrayResponse(JSONArray pResponseArray) {

				}
			};

			JSONObject jObj = new JSONObject();

			try {
				// If put fails, the error is only printed and an empty JSON object is sent as the
				// body.
				jObj.put("subscriptionId", request.getSubscriptionId());
			} catch (JSONException e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}

			SecureApiRequest requestParam 		= new  SecureApiRequest();
			// Query params come from buildParams, while the body carries only the subscription id.
			requestParam.setParams(buildParams(request));
			requestParam.setBody(jObj.toString());

			/*********** Apply request settings **************/

			String url =  "subscription/1";

			
			// A non-empty URL on the request replaces the default path entirely, but is still
			// prefixed with baseUrl.
			if(!TextUtils.isEmpty(request.getUrl()))
			{
				url = request.getUrl();
			}

			requestParam.setListener(secureApiCallBack);
			requestParam.setUrl(baseUrl+url);

			// Without an explicit method code, the store call uses 2 (PUT), while the status
			// call below uses 0 (GET).
			requestParam.setMethod(request.getRetryAttempts() == CloudConstants.INVALID_VALUE  ? 2 : request.getRetryAttempts());


			return executeRequest(request,	requestParam) ;
		}

		@Override
		public ApiResult execute(final SettingsStatusRequest request,
				final ResponseCallback callback) {


			if(request == null)
				throw new NullPointerException("Null pointer exception....WiSeCloudStoreSettingsStatusRequest should not be null..") ;

			if(callback == null)
				throw new IllegalArgumentException("WiSeCloudResponseCallback should not be null..") ;

			ApiResult result 		= new ApiResult();
			if(WiSeCloudManager.createLocalStorage().getConnectionStatus() != CloudConstants.STATUS_ACTIVE) {
				result.setCode(406);
				return result;
			}
			this.callback = callback;


			SecureApiCallback secureApiCallBack = new SecureApiCallback() {

				@Override
				public void onObjectResponse(JSONObject response) {
					SettingsManager.this.callback = callback;
					handleSettingsStatusResponse(request, response);

				}

				@Override
				public void onError(int pErrorCode, String pErrorMessage) {
				
					if(callback != null)
					callback.onError(request, new CloudError(pErrorCode,pErrorMessage));
				}

				@Override
				public void onArrayResponse(JSONArray pResponseArray) {

				}
			};

		

			SecureApiRequest requestParam = new  SecureApiRequest();
			requestParam.setParams(buildParams(request));
			// Callback, URL and method code are set after this call, so those are the values the
			// request carries.
			requestParam = NetworkRequestHelper.applyRequestSettings(requestParam,request);

			/*********** Apply request settings **************/

			String url = "subscription/1?start=0&limit=100";
			
			// The default path asks for the first 100 entries from offset 0; a custom URL replaces
			// the whole string, query included.
			if(!TextUtils.isEmpty(request.getUrl()))
			{
				url = request.getUrl();
			}

			requestParam.setListener(secureApiCallBack);
			requestParam.setUrl(baseUrl+url);

			requestParam.setMethod(request.getRetryAttempts() == CloudConstants.INVALID_VALUE  ? 0 : request.getRetryAttempts());


			return executeRequest(request,	requestParam) ;
		}

	
		
		
		@Override
		public ApiResult execute(final BridgeUpdateRequest request,
				final ResponseCallback callback) {

			// Validation runs first, but its result is looked at only after the connection check,
			// so an inactive connection yields 406 even for invalid parameters.
			int validationCode 		= request.validateParams();
			ApiResult result 		= new ApiResult();
			
			if(WiSeCloudManager.createLocalStorage().getConnectionStatus() != CloudConstants.STATUS_ACTIVE) {
				result.setCode(406);
				return result;
			}

			// Any non-zero validation code is reported as 601, both to the callback and in the
			// returned result, and nothing is sent.
			if( (validationCode) != 0){


				CloudError error = new CloudError() ; 
				error.setErrorCode(601) ;
				error.setErrorMessage("Invalid request parameters, please check log for more details.");
				callback.onError(request, error) ;

				result.setCode(601);
				return result;
			}


			SecureApiCallback secureApiCallBack = new SecureApiCallback() {

				@Override
				public void onObjectResponse(JSONObject response) {

					// Parsing happens inline here rather than in a handle method, and uses the
					// callback parameter captured by this listener, not the shared field.
					JSONObject responseObject = response.optJSONObject("Response");

					ApiResponse resultObj = new BridgeUpdateResponse(responseObject);

					if(responseObject != null)
					{
						
						JSONObject statusObj = responseObject.optJSONObject(
								"Status") ;

						// Status code 20001 gives onResponse with code, message and the local
						// receive time; another code gives onError with that code and message plus
						// an error log; a Response without Status calls neither method.
						if (statusObj != null && statusObj.optInt("statusCode") == successCode) {

							resultObj.setStatusCode(statusObj.optInt("statusCode"));
							resultObj.setStatusMessage(statusObj.optString("statusMessage"));
							resultObj.setResponseTime(System.currentTimeMillis());

							if(callback != null)
							callback.onResponse(request, resultObj) ;
						}
						else {

							if(statusObj != null)
							{
								if(callback != null)
								{
									int errorCode= responseObject.
										optJSONObject("Status").
										optInt("statusCode");

									String errorMessage= responseObject
											.optJSONObject("Status")
											.optString("statusMessage");

									callback.onError(request, new CloudError().setErrorCode(errorCode).
											setErrorMessage(errorMessage)) ;

								}

								
								
								Logger.error(TAG,responseObject.optJSONObject("Status").
										optString("statusMessage"));
							}
							
							
						}
					}
					else {
						// A reply with no Response object is reported as 105 Invalid Response.
						if(callback != null)
						callback.onError(request, new CloudError(105, "Invalid Response")) ;
					}
				}

				@Override
				public void onError(int pErrorCode, String pErrorMessage) {
                    if(callback != null)
					callback.onError(request, new CloudError(pErrorCode, pErrorMessage));
				}

				@Override
				public void onArrayResponse(JSONArray pResponseArray) {
				}

			};
			JSONObject jObj = new JSONObject();

			try {
				// The action is sent as a string, so action 3 becomes {"action":"3"}.
				jObj.put("action", request.getAction()+"");
			} catch (JSONException e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}

			SecureApiRequest requestParam 		= new  SecureApiRequest();
			requestParam.setParams(buildParams(request));
			requestParam.setBody(jObj.toString());

			/*********** Apply request settings **************/

			String url = "bridge/1";
			
			if(!TextUtils.isEmpty(request.getUrl()))
			{
				url = request.getUrl();
			}

			requestParam.setListener(secureApiCallBack);
			requestParam.setUrl(baseUrl+url);

			requestParam.setMethod(request.getRetryAttempts() == CloudConstants.INVALID_VALUE  ? 2 : request.getRetryAttempts());


			return executeRequest(request,	requestParam) ;
		}

	
		
		
		/**************************************Response handling************************************************************/
		public  void handleStoreSubscriptionResponse(StoreSettingsStatusRequest request, JSONObject response)
		{
			// Reports through the callback field, so it must be set before this runs, as the store
			// listener does. Example: Status code 20001 with Data
			// [{"status":1,"subscriptionId":7}] yields onResponse with subscription id 7.
			JSONObject json = response.optJSONObject("Response");
			Logger.debug("Response>>>>>>>>>", ""+json);

			StoreSubscriptionResponse resultObj = new StoreSubscriptionResponse(json);
			if(json != null)
			{
			
				JSONObject statusObj = json.optJSONObject("Status") ;
				JSONArray dataArray = json.optJSONArray("Data");
				// A missing Response or a missing Status both yield 105 Invalid Response.
				if (statusObj == null) {
					if(callback != null)
						callback.onError(request, new CloudError().setErrorMessage("Invalid Response").setErrorCode(105));
					return;
				}
				// Reached with Status present, so a 20001 reply without a Data array still goes to
				// onError, carrying 20001 as its code.
				if (statusObj == null || dataArray == null || statusObj.optInt("statusCode") != successCode) 
				{
					if(callback != null)
					{
						int errorCode= json.optJSONObject("Status").optInt("statusCode");

						String errorMessage= json.optJSONObject("Status").optString("statusMessage");

						callback.onError(request, new CloudError().setErrorMessage(errorMessage).setErrorCode(errorCode)) ;

					}

						Logger.error(TAG, json.optJSONObject("Status").optString("statusMessage"));
					return;
				}
				else {
					resultObj.setStatusCode(statusObj.optInt("statusCode"));
					resultObj.setStatusMessage(statusObj.optString("statusMessage"));

					// Only the first Data element is read; it must have status 1, otherwise
					// onError gets 304 with that element's statusMessage, or an empty message when
					// Data is empty.
					JSONObject jObjData = dataArray.optJSONObject(0) ;
					if (jObjData != null && jObjData.optInt("status") == 1) {
					
						resultObj.setSubscriptionId(jObjData.optInt("subscriptionId"));

						if(callback != null)
							callback.onResponse(request, resultObj);

						
					}
					else if(callback != null){
						
						String errorMessage= jObjData != null ? jObjData.optString("statusMessage") : "";
						callback.onError(request, new CloudError().setErrorMessage(errorMessage).setErrorCode(304));
					}
				}
				
				
			}
			else {
				if(callback != null)
				callback.onError(request, new CloudError().setErrorMessage("Invalid Response").setErrorCode(105));
			}
		}
		

		public  void handleSettingsStatusResponse(SettingsStatusRequest request, JSONObject response)
		{
			// Same status checks as the store handler, but Data here is a single object, not an
			// array, and it has no per-item status to check.
			JSONObject json = response.optJSONObject("Response");

			Logger.debug("Response>>>>>>>>>", ""+json);
			SettingsStatusResponse resultObj = new SettingsStatusResponse(json);
			if(json != null)
			{
			
				JSONObject statusObj = json.optJSONObject("Status") ;
				
				if (statusObj == null) {
					if(callback != null)
						callback.onError(request, new CloudError().setErrorMessage("Invalid Response").setErrorCode(105));
					return;
				}

				if (statusObj == null || statusObj.optInt("statusCode") != successCode) 
				{
					
					if(callback != null)
					{
						int errorCode= json.optJSONObject("Status").optInt("statusCode");

						String errorMessage= json.optJSONObject("Status").optString("statusMessage");

						callback.onError(request, new CloudError().setErrorMessage(errorMessage).setErrorCode(errorCode)) ;

					}

						Logger.error(TAG, json.optJSONObject("Status").optString("statusMessage"));
					return;
				}
				else {
					
					resultObj.setStatusCode(statusObj.optInt("statusCode"));
					resultObj.setStatusMessage(statusObj.optString("statusMessage"));

					JSONObject jObjData = json.optJSONObject("Data") ;
					// A successful Status without a Data object is reported as 304 Invalid
					// settings status info.
					if (jObjData == null) {
						
						if(callback == null)
							return;
								
							callback.onError(request, new CloudError().setErrorMessage("Invalid settings status info").setErrorCode(304));
							return;
							
					}

					// optInt gives 0 for absent keys, so a Data object lacking subscriptionId or
					// isBridge still succeeds with those fields at 0.
					resultObj.setSubscriptionId(jObjData.optInt("subscriptionId"));
					resultObj.setIsBridge(jObjData.optInt("isBridge"));
					
					if(callback != null)
					callback.onResponse(request, resultObj);

					
					
				}
				
				
			}
			else {
				if(callback != null)
				callback.onError(request, new CloudError().setErrorMessage("Invalid Response").setErrorCode(105));
			}
		}

	}
