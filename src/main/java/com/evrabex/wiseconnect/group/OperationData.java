package com.evrabex.wiseconnect.group;

/**
 * Parameters for one group operation, filled in by WiSeMeshGroup.dispatch and checked by
 * DeviceValidator before sending. opCode stays -1 until set.
 */
public class OperationData {

    private int opCode = -1;
    private boolean ackRequired = false;
    int attempts = 0;
    private WiSeMeshGroup group;

    public OperationData() {
    }

    public OperationData(WiSeMeshGroup group, int opCode) {
        this.opCode = opCode;
        this.group = group;
    }

    public int getAttempts() {
        return this.attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setGroup(WiSeMeshGroup group) {
        this.group = group;
    }

    public void setAckRequired(boolean ackRequired) {
        this.ackRequired = ackRequired;
    }

    public void setOpCode(int opCode){
        this.opCode = opCode;
    }

    public boolean isAckRequired() {
        return this.ackRequired;
    }

    public WiSeMeshGroup getGroup() {
        return this.group;
    }

    public int getOpCode() {
        return this.opCode;
    }

    /**
     * The type the packet creators switch on: the op code, except that the group codes the app
     * sends in place of 503, 505, 504 and 507 (GroupOperationInteractor maps them to 114, 115, 116
     * and 119) carry their values the same way.
     */
    public int getOperationType() {
        switch (this.opCode) {
            case 114:
                return 503;
            case 115:
                return 505;
            case 116:
                return 504;
            case 119:
                return 507;
            default:
                return this.opCode;
        }
    }

    /**
     * The group's current values: brightness as intensity, warm level as colour temperature, the
     * hue and saturation of its RGB colour, its flags as mode, index as fan direction and level as
     * fan light level.
     */
    public OperationValues getOperationValues() {
        if (this.group == null) {
            return null;
        }
        return new OperationValues(group.getBrightness(), group.getWarmLevel(), group.getHue(), group.getSaturation(),
                group.getFlags(), group.getIndex(), group.getLevel());
    }
}
