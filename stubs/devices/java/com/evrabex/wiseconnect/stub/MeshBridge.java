/*
 * Stand-in for a provisioned mesh bridge (type ids 13001-13999), which can't be had. As a mesh node it
 * acknowledges the commands addressed to it (the diagnostics listener on 95 and off 96 among them); to the
 * status read (op code 111, WiSeMeshBridge.requestStatus: the SDK's default advanced scan) it answers with
 * its own state in the status record, as BridgeDiagnosticsActivity reads the decoded block: [5] the
 * bridge's status code (in place of the source byte, which the SDK's status checks do not read), [8] op
 * code heard, [12..15] its IPv4 address.
 */
package com.evrabex.wiseconnect.stub;

public class MeshBridge extends MeshNode {

    static final int OP_STATUS_READ = 111;

    volatile int errorCode = 117;
    volatile byte[] ip = new byte[4];

    MeshBridge(DeviceStandIn air, int meshId, String mac) {
        super(air, meshId, mac);
    }

    /** The status code the bridge reports (117: connected to the network). */
    public MeshBridge setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public MeshBridge setIp(int a, int b, int c, int d) {
        this.ip = new byte[]{(byte) a, (byte) b, (byte) c, (byte) d};
        return this;
    }

    @Override
    protected byte[] handle(MeshFrames.Command command) {
        if (command.opCode() != OP_STATUS_READ) {
            return super.handle(command);
        }
        byte[] status = acknowledgement(command);
        System.arraycopy(ip, 0, status, 4, 4);
        air.sendStatus(MeshFrames.TYPE_STATUS, meshId, mac, (command.source & 0xF00) | (errorCode & 0xFF),
                command.sequence, status);
        return null;
    }
}
