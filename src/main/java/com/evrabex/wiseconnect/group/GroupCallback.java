package com.evrabex.wiseconnect.group;

import com.evrabex.wiseconnect.model.AdvertiseError;

/**
 * Receives failure, feedback and data results of group operations.
 */
public interface GroupCallback extends StatusCallback {

    /**
     * Called when a group operation failed.
     *
     * @param group       group of the operation
     * @param errorCode   error code
     * @param currentTime time of the failure
     */
    void onGroupFailed(WiSeMeshGroup group, int errorCode, long currentTime);


    /**
     * Group feedback.
     *
     * @param feedback group of the feedback
     * @param error    error of the feedback
     * @param time     value passed along with the feedback
     */
    void onGroupFeedback(WiSeMeshGroup feedback, AdvertiseError error, int time);

    /**
     * Data received for a group.
     *
     * @param feedback    group of the data
     * @param data        received data
     * @param prevFlow    value passed along with the data
     * @param currentTime time of reception
     */
    void onGroupDataReceived(WiSeMeshGroup feedback, Object data, int prevFlow, long currentTime);
}
