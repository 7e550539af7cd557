package com.evrabex.wiseconnect.model;

/** Thrown when an SDK factory is called before WiseConnect is initialized. */
public class SdkNotInitializedException extends RuntimeException {

    public SdkNotInitializedException(String message) {
        super(message);
    }
}
