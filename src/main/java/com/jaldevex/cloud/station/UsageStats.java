/*
 * Request object that also carries usage figures: capacity strings, a percent, time bounds, a
 * duration, a peak, an average, a sample count and a label. It reports a default request type and
 * priority while the inherited type is unset, and otherwise defers to the parent.
 */
package com.jaldevex.cloud.station;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.utils.AppConstants;

public class UsageStats extends WiseRequest {


    @Override
    public int getRequestType() {
        // A type of 0 or below gives AppConstants.REQUEST_USAGE_STATS; a positive type set on the
        // parent is returned instead.
        if (super.getRequestType() <= 0)
            return AppConstants.REQUEST_USAGE_STATS;
        return super.getRequestType();
    }

    // Default priority applies while no request type has been set
    @Override
    public int getPriority() {
        // Keyed on the request type, so setting a positive type switches to the inherited priority
        // as well.
        if (super.getRequestType() <= 0)
            return 100;
        return super.getPriority();
    }

    /**
     * Capacities are held as strings starting at "0", so callers have to parse them before doing
     * any arithmetic.
     */
    private String usedCapacity = "0";

    private String freeCapacity = "0";

    /**
     * Starts at 100, not 0, so a fresh object reports a full percentage until setPercent is
     * called.
     */
    private int percent = 100;

    /**
     * These package-private values default to 0. Nothing here derives duration from end minus
     * start, or average from peak and sampleCount, so each one must be set explicitly.
     */
    long start;

    long end;

    long duration;

    long peak;

    long average;

    int sampleCount;

    private String label;

    public void setUsedCapacity(String usedCapacity) {
        this.usedCapacity = usedCapacity;
    }

    public void setFreeCapacity(String freeCapacity) {
        this.freeCapacity = freeCapacity;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

    public void setPeak(long peak) {
        this.peak = peak;
    }

    public void setAverage(long average) {
        this.average = average;
    }

    public String getUsedCapacity() {
        return this.usedCapacity;
    }

    public String getFreeCapacity() {
        return this.freeCapacity;
    }

    public int getPercent() {
        return percent;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public long getDuration() {
        return duration;
    }

    public long getPeak() {
        return peak;
    }

    public long getAverage() {
        return average;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public String getLabel() {
        return label;
    }
}
