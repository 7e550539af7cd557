package com.jaldevex.cloud.user.privilege;

/**
 * One privilege a feature offers: api id (code) and api name (message).
 */
public class Privilege {

    private int code;
    private String message;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
