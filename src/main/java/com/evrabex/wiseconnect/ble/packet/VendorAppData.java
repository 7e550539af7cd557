package com.evrabex.wiseconnect.ble.packet;

/**
 * The 8 application bytes last sent to a vendor device; a status frame with op 0x3A counts as that
 * device's answer only when its bytes 8..15 equal them. Null while none was sent.
 */
public class VendorAppData {

    public static byte[] savedAppData;
}
