package com.jaldevex.cloud.utils;

/**
 * An error passed to ResponseCallback.onError: a server status code (for example 20036) or a local
 * one (101, 406, ...), its message and optional details such as the raw reply.
 */
public class CloudError {

    int code;
    public String message;
    public String details;

    public CloudError() {
    }

    public CloudError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public CloudError setErrorCode(int code) {
        this.code = code;
        return this;
    }

    public CloudError setErrorMessage(String message) {
        this.message = message;
        return this;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ApiResult toApiResult() {
        ApiResult result = new ApiResult();
        result.setCode(code);
        result.setMessage(message);
        return result;
    }
}
