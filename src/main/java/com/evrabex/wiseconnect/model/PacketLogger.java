package com.evrabex.wiseconnect.model;

/** Logs a packet's bytes as hex through {@link Logger}. */
public class PacketLogger extends Logger {

    public static void logPacket(byte[] packet) {
        d("PacketLogger", ByteUtils.toHex(packet));
    }
}
