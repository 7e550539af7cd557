/*
 * Carries a reply code and message beside the ApiResponse base built from the reply JSON; both
 * stay 0 and null until their setters run.
 */
package com.jaldevex.cloud.k.results;

import com.jaldevex.cloud.ApiResponse;

import org.json.JSONObject;

public class CodedResult extends ApiResponse {
    private int code;
    private String message;

    public CodedResult(JSONObject dataJson) {
        super(dataJson);
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
