/*
 * Mutable code-and-message pair passed to callbacks. Each getter and setter pair reads or writes
 * one of the same two fields, and the result conversions copy both fields into a new
 * OperationResult.
 */
package com.evrabex.wiseconnect.model;

/**
 * Error (or success, code 0) handed to SDK callbacks: a code and a message, read and written
 * under several names.
 */
public class AdvertiseError {

    private int code;
    private String message;

    /**
     * Leaves code 0 (success) and message null until the setters fill them.
     */
    public AdvertiseError() {
    }

    public AdvertiseError(int code, String message) {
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }

    public void setErrorMessage(String message) {
        this.message = message;
    }

    public String getErrorReason() {
        return message;
    }

    /**
     * Builds a new OperationResult on each call, so later changes to this error do not reach
     * results taken earlier.
     */
    public OperationResult toResult() {
        return new OperationResult(code, message);
    }

    public OperationResult getResult() {
        return toResult();
    }

    public OperationResult getErrorInfo() {
        return toResult();
    }
}
