package com.evrabex.wiseconnect.bridge;

/**
 * One 12-byte chunk of a bridge configuration record. count is the chunk's number, from 1 to the
 * record's chunk count; the last chunk is zero padded.
 */
public class ConfigEntry {

    int command;
    int count;
    byte[] data;

    public ConfigEntry(int command, int count, byte[] data) {
        this.command = command;
        this.count = count;
        this.data = data;
    }

    public int getCommand() {
        return command;
    }

    public int getCount() {
        return count;
    }

    public byte[] getData() {
        return data;
    }
}
