package com.evrabex.wiseconnect.devices;

/**
 * A single-board-computer bridge (type codes 13002 and 13003).
 */
public class WiSeMeshSBC extends WiSeMeshBridge {

    public WiSeMeshSBC() {
    }
}
