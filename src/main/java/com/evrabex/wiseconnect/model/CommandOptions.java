/*
 * Plain holder of five integer options for one commissioning frame. Each field stays 0 until its
 * setter is called, and nothing here checks ranges.
 */
package com.evrabex.wiseconnect.model;

/** Options of one commissioning command frame, filled by the pairing service and packet builder. */
public class CommandOptions {

    private int command;
    private int length;
    private int index;
    /**
     * A plain int option, not an Android Context.
     */
    private int context;
    private int setupType;

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getContext() {
        return context;
    }

    public void setContext(int context) {
        this.context = context;
    }

    public int getSetupType() {
        return setupType;
    }

    public void setSetupType(int setupType) {
        this.setupType = setupType;
    }
}
