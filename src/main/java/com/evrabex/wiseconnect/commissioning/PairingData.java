/*
 * Mutable holder that ties a scan result to an index, a payload and a retry count. The fields have
 * package access, so code in this package can use them without the accessors. The setters store
 * exactly what they are given.
 */
package com.evrabex.wiseconnect.commissioning;

public class PairingData {
    WiSeScanResult scanResult;
    int index;
    byte[] payload;
    int retryCount;

    public WiSeScanResult getScanResult() {
        return scanResult;
    }

    public void setIndex(int value) {
        index = value;
    }
    public void setScanResult(WiSeScanResult result) {
        scanResult = result;
    }
    public void setPayload(byte[] value) {
        payload = value;
    }

    public int getIndex() {
        return index;
    }

    public void setRetryCount(int count) {
        retryCount = count;
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
