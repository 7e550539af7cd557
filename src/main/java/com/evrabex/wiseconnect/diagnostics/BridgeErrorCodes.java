package com.evrabex.wiseconnect.diagnostics;

/**
 * Texts for the status codes a bridge reports in its diagnostics payload (byte 5). Only 117, the
 * code the diagnostics screen treats as "no error", is known; others have no text (null).
 */
public class BridgeErrorCodes {

    public String getDescription(int statusCode) {
        if (statusCode == 117) {
            return "Connected to the network";
        }
        return null;
    }
}
