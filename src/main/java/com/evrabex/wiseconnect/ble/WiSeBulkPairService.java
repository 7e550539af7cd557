package com.evrabex.wiseconnect.ble;

/**
 * Pairing of several devices in one run (Commissioner.commissionBulk, which no caller uses).
 */
public class WiSeBulkPairService {

    /** Listener of a bulk pairing run. */
    public interface BulkPairListener {
    }
}
