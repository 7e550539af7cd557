/*
 * Callback for received raw data with its MAC id and event id, and for status changes.
 */
package com.evrabex.wiseconnect;

public interface WiseListener {

    public void onDataReceived(byte[] data, String macId, long eventId);

    public void onStatusChanged(int statusInfo);
}
