/*
 * Listener interface that receives raw byte packets through one callback method.
 */
package com.evrabex.wiseconnect.scan.status;

public interface RawPacketListener {

    public void onRawPacket (byte[] data);
}
