package com.evrabex.wiseconnect.bridge;

import java.util.ArrayList;

/**
 * One bridge configuration value (Wi-Fi name, password, keys, mesh and node settings) cut into
 * 12-byte chunks. The command is written to the command characteristic; a header frame with the
 * value length and the payload's CRC precedes the chunks (commands 55 and 56 have none).
 */
public class ConfigRecord {

    int command;
    int recordId;
    byte[] payload;
    ArrayList<ConfigEntry> entries = new ArrayList<>();

    public ConfigRecord(int command, int recordId, byte[] payload) {
        this.command = command;
        this.recordId = recordId;
        this.payload = payload;
        int count = getCount();
        for (int i = 1; i <= count; i++) {
            byte[] chunk = new byte[12];
            int from = (i - 1) * 12;
            System.arraycopy(payload, from, chunk, 0, Math.min(12, payload.length - from));
            entries.add(new ConfigEntry(command, i, chunk));
        }
    }

    public int getCommand() {
        return command;
    }

    /** Same value as the command: plain and encrypted records use odd and even codes. */
    public int getFrameType() {
        return command;
    }

    public ArrayList<ConfigEntry> getEntries() {
        return entries;
    }

    /** Number of 12-byte chunks, at least one. */
    public int getCount() {
        return Math.max(1, (payload.length + 11) / 12);
    }

    /** Length of the whole value in bytes. */
    public int getValue() {
        return payload.length;
    }

    /** Length of the last chunk when the value is not a multiple of 12. */
    public int getLength() {
        return payload.length % 12;
    }

    public byte[] getPayload() {
        return payload;
    }
}
