package com.evrabex.wiseconnect.model;

/** Thrown by the SDK on invalid input (network id, key, device); unchecked, as callers throw it freely. */
public class WiSeException extends RuntimeException {

    public WiSeException(String message) {
        super(message);
    }
}
