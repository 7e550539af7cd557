package com.jaldevex.cloud.model;

/**
 * The position of a group or scene in the organization's list; tempId is the local id it was
 * sent with, the cloud id is CloudModel's.
 */
public class OrderInfo extends CloudModel {

    private long groupId;
    private long sceneId;
    private long orderId;
    private long orgId;
    private long tempId;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getSceneId() {
        return sceneId;
    }

    public void setSceneId(long sceneId) {
        this.sceneId = sceneId;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getTempId() {
        return tempId;
    }

    public void setTempId(long tempId) {
        this.tempId = tempId;
    }
}
