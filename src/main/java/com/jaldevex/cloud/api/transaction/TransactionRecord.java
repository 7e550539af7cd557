package com.jaldevex.cloud.api.transaction;

import com.jaldevex.cloud.model.BaseModel;

/**
 * Plain holder: every setter stores its value as given, with no checks.
 */
public class TransactionRecord extends BaseModel {

    private long transactionId;

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    public long getTransactionId() {
        return this.transactionId;
    }

    /**
     * Amount and balance are longs, so only whole numbers are held and nothing is rounded here.
     */
    private long amount;

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public long getAmount() {
        return this.amount;
    }

    private String note;

    public void setNote(String note) {
        this.note = note;
    }

    private long timestamp;

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long tstamp) {
        this.timestamp = tstamp;
    }

    /**
     * Stored as given; nothing in this class derives it from amount.
     */
    private long balance;

    public long getBalance() {
        return this.balance;
    }

    public void setBalance(long balValue) {
        this.balance = balValue;
    }

    private String reference;

    public String getReference() {
        return this.reference;
    }

    public String getNote() {
        return this.note;
    }

    /**
     * The scene (privilege index) is held as timestamp, which WiSeUserPrivilege reads back as
     * its scene id.
     */
    public void setIndexId(int indexId) {
        this.timestamp = indexId;
    }

    public int getIndexId() {
        return (int) this.timestamp;
    }

    public void setSceneId(long sceneId) {
        this.timestamp = sceneId;
    }

    /**
     * The user is held as transaction id.
     */
    public void setUserId(long userId) {
        this.transactionId = userId;
    }

    /**
     * The organization (group) is held as amount.
     */
    public void setGroupId(long groupId) {
        this.amount = groupId;
    }

    /**
     * The privilege mask in decimal.
     */
    private String privilege;

    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }

    /**
     * The privilege mask in binary digits is held as note, the privilege value the cloud stores
     * and WiSeUserPrivilege reads back with BitUtils.parseMask.
     */
    public void setPrivilegeBits(String privilegeBits) {
        this.note = privilegeBits;
    }

    private int status;
    private String message;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The server timestamp of the record as sent, a decimal string.
     */
    private String updatedTime = "0";

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

}
