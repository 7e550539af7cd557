package com.evrabex.network.http;

import java.util.HashMap;

/**
 * One HTTP call to the cloud: URL, method code, header map, JSON body and the listener that gets
 * the reply. Method codes: 0 GET, 1 POST, 2 PUT, 4 DELETE. The map set with setParams is sent as
 * HTTP request headers (token, phoneId, organizationId and per-call extras).
 */
public class NetworkRequest {

    private String url;
    private int method = 0;
    private HashMap<String, String> params = new HashMap<>();
    private String body;
    private ResponseListener listener;
    private int connectTimeout = 30 * 1000;
    private int readTimeout = 30 * 1000;
    private boolean cacheConfigured = false;
    private boolean cacheEnabled = false;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public int getMethod() {
        return method;
    }

    /**
     * A null map sends no headers.
     */
    public void setParams(HashMap<String, String> params) {
        this.params = params != null ? params : new HashMap<String, String>();
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    public ResponseListener getListener() {
        return listener;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Until this is set, the connection keeps its own cache default.
     */
    public void setCacheConfigured(boolean cacheConfigured) {
        this.cacheConfigured = cacheConfigured;
    }

    public boolean isCacheConfigured() {
        return cacheConfigured;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }
}
