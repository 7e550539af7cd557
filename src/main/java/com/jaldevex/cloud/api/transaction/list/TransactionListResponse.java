/*
 * Reply holding TransactionRecord objects, starting with an empty list that addRecord appends to.
 * setRecords swaps in the caller's list, and getRecords returns that same list object.
 */
package com.jaldevex.cloud.api.transaction.list;

import android.support.annotation.NonNull;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.api.transaction.TransactionRecord;

import java.util.ArrayList;

import org.json.JSONObject;

public class TransactionListResponse extends ApiResponse {

    public TransactionListResponse(JSONObject json) {
        super(json);
    }

    public void addRecord(@NonNull TransactionRecord record) {
        this.records.add(record);
    }

    /**
     * After this call, addRecord writes into the passed list, not into a copy of it.
     */
    public void setRecords(@NonNull ArrayList<TransactionRecord> records) {
        this.records = records;
    }

    private ArrayList<TransactionRecord> records = new ArrayList<>();

    public ArrayList<TransactionRecord> getRecords() {
        return records;
    }
}
