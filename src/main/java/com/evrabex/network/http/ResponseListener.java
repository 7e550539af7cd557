package com.evrabex.network.http;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the outcome of one NetworkRequest on the main thread. A reply whose body is a JSON
 * object (the whole envelope, {"Response":{...}}) goes to onObjectResponse, a JSON array to
 * onArrayResponse. An HTTP status outside 200-299 is reported through onError with that status and
 * the reply body; an I/O failure or an unreadable body is reported with code -1 or the HTTP status.
 */
public interface ResponseListener {
    void onObjectResponse(JSONObject response);

    void onArrayResponse(JSONArray response);

    void onError(int errorCode, String errorMessage);
}
