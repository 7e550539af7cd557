package com.evrabex.wiseconnect.schedule;

/**
 * One record of the device scheduler as SchedulerPacketCreator encodes it: target device id, the
 * action set to run, start and end (time or step count), the auto-delete flag and the state.
 */
public class WiseSchedulerData {

    private long deviceId;
    private int actionSetId;
    private long startValue;
    private long endValue;
    private int autoDelete;
    private int state;

    public long getDeviceId() {
        return deviceId;
    }

    public int getActionSetId() {
        return actionSetId;
    }

    public long getStartValue() {
        return startValue;
    }

    public long getEndValue() {
        return endValue;
    }

    public int getAutoDelete() {
        return autoDelete;
    }

    public int getState() {
        return state;
    }
}
