/*
 * Mutable description of one cloud call: credentials (token, phone id, organization ids), target
 * URL, type and priority, timeouts, retry count and an optional cache preference. Callers fill it
 * through setters, and WiSeCloudManager.sendRequest checks it with validateSubOrganizationId.
 * BaseParser and NetworkRequestHelper read the timeouts and the cache flags when they build the
 * network request.
 */
package com.jaldevex.cloud;

import android.support.annotation.IntRange;
import android.text.TextUtils;

import com.jaldevex.cloud.utils.CloudConstants;
import com.jaldevex.cloud.utils.CloudDefaults;
import com.jaldevex.cloud.utils.log.Logger;

public class WiseRequest {

	long defaultTimeout = CloudDefaults.TIMEOUT;
	private String logTag = "WiSeCloudRequest";
	private String token;
	private int requestType = CloudConstants.INVALID;
    private long sequence;
    private String url = CloudConstants.DEFAULT_URL;
    private int priority;
    private int type;
    private long phoneId;

	private long organizationId = CloudConstants.INVALID;
	private long subOrganizationId = CloudConstants.INVALID;
	private int connectTimeout = 30*1000;
	private int readTimeout = 30*1000;
	private int retryAttempts = CloudConstants.INVALID;
	private boolean cacheEnabled  = false;
	/**
	 * Records whether setCacheEnabled was ever called, so NetworkRequestHelper can tell an
	 * explicit false from the unset default.
	 */
	private boolean cacheEnabledSet = false;


	public long getSequence() {
		return sequence;
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	public void setSequence(long i) {
        this.sequence = i;
    }

	public void setToken(String token) {
		this.token = token;
	}




	public void setCacheEnabled(boolean cacheEnabled) {
		cacheEnabledSet = true;
		this.cacheEnabled = cacheEnabled;
	}



	public int getRequestType() {
		return requestType;
	}
	public  void setPriority(int priority){
    	this.priority = priority;
	}
	public  void setPhoneId(long phoneId){
    	this.phoneId = phoneId;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	public int getPriority(){
    	return  this.priority ;
	}
	public  void setType(int type){
    	this.type = type;
	}
	public void setSubOrganizationId(long subOrganizationId){
		this.subOrganizationId = subOrganizationId;
	}
	public long getPhoneId(){
    	return this.phoneId;
	}

	public void setConnectTimeout(@IntRange(from = 10*1000) int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setOrganizationId(long organizationId) {
		this.organizationId = organizationId;
	}

	public int getType() {
		return type;
	}

	public void setReadTimeout(@IntRange(from = 10*1000) int readTimeout) {
		this.readTimeout = readTimeout;
	}

	public String getToken(){
		return this.token;
	}


	public void setRetryAttempts(@IntRange(from = 0, to = 6) int retryAttempts) {
		this.retryAttempts = retryAttempts;
	}


	public String getUrl() {
		return url;
	}


	public int getConnectTimeout() {
		return connectTimeout;
	}

	public int getReadTimeout() {
		return readTimeout;
	}

	public int getRetryAttempts() {
		return retryAttempts;
	}

	public long getSubOrganizationId() {
		return subOrganizationId;
	}

	public long getOrganizationId() {
		return organizationId;
	}


	public boolean isCacheEnabledSet() {
		return cacheEnabledSet;
	}


	public boolean isCacheEnabled() {
		return cacheEnabled;
	}

    /**
     * The returned code depends only on the organization id: -1 gives 204 after logging, and any
     * other value gives 0. validateParams runs first so that its own problems are logged too.
     */
    public int validateSubOrganizationId(){
    	this.validateParams();
        String error ="";
        if(this.getOrganizationId() == -1L)
            error +=" || INVALID SUB ORGANIZATION ID";
        if(!TextUtils.isEmpty(error)) {
            Logger.e(logTag, error);
            return 204;
        }
        return 0;
    }

    /**
     * Collects every problem before logging, e.g. a phone id of -1 with a null token logs " ||
     * INVALID PHONE ID PARAM || INVALID TOKEN" once and returns 204. TextUtils.isEmpty treats null
     * and "" alike.
     */
    public int validateParams(){
        String error ="";
        if(this.getPhoneId() == -1L)
            error +=" || INVALID PHONE ID PARAM";
        if(TextUtils.isEmpty(this.getToken()))
            error +=" || INVALID TOKEN";
        if(this.getOrganizationId() == -1L)
            error +=" || INVALID ROOT ORGANIZATION ID";
        if(!TextUtils.isEmpty(error)) {
            Logger.e(logTag, error);
            return 204;
        }
        return 0;
    }
}
