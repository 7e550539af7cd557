package com.jaldevex.cloud.feature.infant;

import com.jaldevex.cloud.WiseRequest;

/**
 * Request carrying one infant sensor sample. The inherited sequence is stored in endTime, so
 * setSequence and getSequence read and write that field rather than a separate one.
 */
public class InfantSensorReading extends WiseRequest {
    int sampleCount;
    long startTime,endTime;
    private double temperature;

    // Falls back to the default request type when none has been set
    @Override
    public int getRequestType() {
        if(super.getRequestType() <= 0)
        return 999;
        else
            return super.getRequestType();
    }

    // Falls back to the default priority when no request type has been set
    @Override
    public int getPriority() {
        // The check is on the request type, not the priority, so any positive request type keeps
        // the inherited priority even when no priority was set.
        if(super.getRequestType() <= 0)
            return 192;
        else
            return super.getPriority();
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public void setStartTime(long timeStamp) {
        this.startTime = timeStamp;
    }
    public void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }


    public long getStartTime() {
        return startTime;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public double getTemperature() {
        return temperature;
    }

    @Override
    public long getSequence() {
        return endTime;
    }

    @Override
    public void setSequence(long sequence) {
        this.endTime = sequence;
    }

}
