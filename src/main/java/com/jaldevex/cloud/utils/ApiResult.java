package com.jaldevex.cloud.utils;

/**
 * What a send method returns at once, before any reply: code 0 means the call was queued and the
 * answer will reach the callback; any other code is the reason it was not sent (204 invalid
 * parameters, 406 no network, 103 no context, ...), with an optional message.
 */
public class ApiResult {

    private int code;
    private String message;
    private boolean queued;

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setQueued(boolean queued) {
        this.queued = queued;
    }

    public boolean isQueued() {
        return queued;
    }
}
