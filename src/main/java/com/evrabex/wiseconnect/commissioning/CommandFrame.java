package com.evrabex.wiseconnect.commissioning;

/**
 * One pairing command: the code written to the command characteristic (f1f1), the 16-byte payload
 * written to the data characteristic (f2f2), and the read mode of its reply. Mode 0 expects the
 * payload echoed back; modes 1 to 6 are reads whose reply the pairing service parses.
 */
public class CommandFrame {

    int commandCode;
    int mode;
    byte[] payload;

    public int getCommandCode() {
        return commandCode;
    }

    public void setCommandCode(int commandCode) {
        this.commandCode = commandCode;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
