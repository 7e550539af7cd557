package com.evrabex.wiseconnect.model;

/** Thrown when the SDK is used in a state it cannot work in. */
public class WiSeSdkException extends RuntimeException {

    public WiSeSdkException(String message) {
        super(message);
    }
}
