/*
 * Holds the outcome of one API call: the raw JSON body plus an id, status code, message and
 * response time that callers fill in through setters. Only the JSON is set at construction, and
 * BaseParser.parseApiStatus fills in the id, code and message.
 */
package com.jaldevex.cloud;

import org.json.JSONObject;

public class ApiResponse {
    public  long responseTime;
    public  long apiId;
    public  int  statusCode;
    public String  statusMessage;
    JSONObject json;

    public ApiResponse(JSONObject json){
        this.json = json;
    }
    public long getApiId() {
        return apiId;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setApiId(long apiId) {
        this.apiId = apiId;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setResponseTime(long responseTime) {
        this.responseTime = responseTime;
    }

    public long getResponseTime() {
        return responseTime;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public JSONObject getJson() {
        return json;
    }

    @Override
    public String toString() {
        // Only the message and the code are printed, one per line, e.g. "Status Message :
        // OK\nStatus Code : 200\n"; the id, the time and the JSON are left out.
        String s = "";
        s += "Status Message : " + getStatusMessage()+"\n";
        s += "Status Code : " + getStatusCode()+"\n";

        return s;
    }
}
