/*
 * Error code and message pair built on BaseModel; code defaults to 0 and message to null until
 * set.
 */
package com.jaldevex.cloud.api.transaction;

import com.jaldevex.cloud.model.BaseModel;

public class ErrorDetail extends BaseModel {


    public void setCode(int code) {
        this.code = code;
    }

    private int code;

    private String message;

    public int getCode() {
        return this.code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }
}
