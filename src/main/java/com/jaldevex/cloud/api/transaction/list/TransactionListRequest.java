/*
 * Request carrying a list of TransactionRecord objects. Callers fill it with addRecord, or replace
 * it with setRecords or setPrivileges, and both of those names write the same field. getPriority
 * returns 124 while the base request type is 0 or below.
 */
package com.jaldevex.cloud.api.transaction.list;

import android.support.annotation.NonNull;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.api.transaction.TransactionRecord;

import java.util.ArrayList;

public class TransactionListRequest extends WiseRequest {

    public void addRecord(@NonNull TransactionRecord record) {
        this.records.add(record);
    }

    /**
     * Keeps the caller's list itself, so later changes by the caller show up in this request and
     * addRecord appends to that list.
     */
    public void setRecords(@NonNull ArrayList<TransactionRecord> records) {
        this.records = records;
    }

    /**
     * Starts as an empty list, so addRecord works without a prior setRecords call.
     */
    private ArrayList<TransactionRecord> records = new ArrayList<>();

    @Override
    public int getPriority() {
        if (super.getRequestType() <= 0) {
            return 124;
        }
        return super.getPriority();
    }

    /**
     * Returns the live list, not a copy; changes made through it alter this request.
     */
    public ArrayList<TransactionRecord> getRecords() {
        return records;
    }

    /**
     * Same list as setRecords.
     */
    public void setPrivileges(@NonNull ArrayList<TransactionRecord> records) {
        this.records = records;
    }

    /**
     * The privilege records UserManager sends; the same live list as getRecords.
     */
    public ArrayList<TransactionRecord> getPrivileges() {
        return records;
    }

    public int validate() {
        return 0;
    }
}
