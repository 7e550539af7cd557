/*
 * Holds one message/1 entry as flat fields that MessageManager.parseMessageDetails fills one by
 * one, each from a JSON key of the same meaning, for example grpDvc into groupDevice. Because the
 * parser uses optInt, optLong and optString, a key missing from the reply gives 0 or an empty
 * string rather than an error.
 */
package com.jaldevex.cloud.message;

import com.jaldevex.cloud.WiseRequest;

/**
 * Message detail entry, filled from the message/1 response.
 */

public class MessageDetailRequest extends WiseRequest {

    int operationId;

    int messageId;

    int groupDevice;

    /**
     * Read from grpDvcMeshId and kept apart from the numeric groupDeviceId.
     */
    int groupDeviceMeshId;

    String uuid;

    int sequenceNumber;

    long groupDeviceId;

    long operateLogId;

    /**
     * encData, encKey and bridgeData are copied as the server's strings; nothing in this class
     * reads or converts them.
     */
    String encData;

    String bridgeData;

    /**
     * rowLimit, rowOffset and extraInfo are never set by parseMessageDetails, so entries from that
     * parser keep 0 or null here.
     */
    int rowLimit;

    int rowOffset;

    String extraInfo;

    long organizationId;

    String encKey;

    /**
     * The parser stores the text 0.00 here when the timestamp key is absent, while a missing time
     * key leaves time as an empty string.
     */
    String timestamp;

    String time;

    public String getUuid() {
        return uuid;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public long getGroupDeviceId() {
        return groupDeviceId;
    }

    public String getEncData() {
        return encData;
    }

    public String getBridgeData() {
        return bridgeData;
    }

    public String getEncKey() {
        return encKey;
    }

    /**
     * The inherited sequence accessors read and write organizationId, so the parser's setSequence
     * call with the organizationId value lands in this field and getSequence returns it.
     */
    @Override
    public long getSequence() {
        return organizationId;
    }

    @Override
    public void setSequence(long organizationId) {
        this.organizationId = organizationId;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setOperateLogId(long operateLogId) {
        this.operateLogId = operateLogId;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setGroupDeviceId(long groupDeviceId) {
        this.groupDeviceId = groupDeviceId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setRowLimit(int rowLimit) {
        this.rowLimit = rowLimit;
    }

    public void setEncData(String encData) {
        this.encData = encData;
    }

    public void setRowOffset(int rowOffset) {
        this.rowOffset = rowOffset;
    }

    public void setBridgeData(String bridgeData) {
        this.bridgeData = bridgeData;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setEncKey(String encKey) {
        this.encKey = encKey;
    }

    public void setOperationId(int operationId) {
        this.operationId = operationId;
    }

    public void setGroupDevice(int groupDevice) {
        this.groupDevice = groupDevice;
    }

    public void setGroupDeviceMeshId(int groupDeviceMeshId) {
        this.groupDeviceMeshId = groupDeviceMeshId;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public int getRowLimit() {
        return rowLimit;
    }

    public int getRowOffset() {
        return rowOffset;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getTime() {
        return time;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public int getMessageId() {
        return messageId;
    }

    public long getOperateLogId() {
        return operateLogId;
    }

    public int getOperationId() {
        return operationId;
    }

    public int getGroupDevice() {
        return groupDevice;
    }

    public int getGroupDeviceMeshId() {
        return groupDeviceMeshId;
    }

}
