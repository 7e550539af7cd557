/*
 * Plain holder that pairs a numeric status code with its message; the two start as 0 and null.
 */
package com.jaldevex.cloud;

public class StatusInfo {
    int code;
    String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
