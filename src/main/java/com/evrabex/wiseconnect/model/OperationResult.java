package com.evrabex.wiseconnect.model;

/**
 * Outcome of an SDK call: a code (0 = success) and a message. The SDK reads and writes the code
 * under several names (code, error code, status code, result code, status); all are the same value.
 */
public class OperationResult {

    private int code;
    private String message;

    public OperationResult() {
    }

    public OperationResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }

    public void setErrorCode(int code) {
        this.code = code;
    }

    public int getStatusCode() {
        return code;
    }

    public void setStatusCode(int code) {
        this.code = code;
    }

    public int getResultCode() {
        return code;
    }

    public void setResultCode(int code) {
        this.code = code;
    }

    public int getStatus() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * A result returned by an SDK call only says whether the operation was started; its outcome
     * always arrives later through the callback, so the result itself is never done.
     */
    public boolean isDone() {
        return false;
    }

    /** The same code and message as the error type the callbacks take. */
    public AdvertiseError getError() {
        return new AdvertiseError(code, message);
    }

    public AdvertiseError toAdvertiseError() {
        return getError();
    }
}
