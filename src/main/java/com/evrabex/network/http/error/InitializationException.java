package com.evrabex.network.http.error;

/**
 * Thrown when the cloud manager is set up with missing arguments.
 */
public class InitializationException extends RuntimeException {

    public InitializationException(String message) {
        super(message);
    }
}
