/*
 * Request that collects item records in an eagerly created list. The request type falls back to
 * AppConstants.REQUEST_TYPE_ITEMS and the priority to 114 when the inherited type is zero or less.
 */
package com.jaldevex.cloud.api.items;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.model.CloudRecord;
import com.jaldevex.cloud.utils.AppConstants;

import java.util.ArrayList;

public class ItemRequest extends WiseRequest {

    /**
     * Created eagerly, so addItem works without setItems; unlike ArchiveRequest.addArchive, null
     * records are added as they are.
     */
    ArrayList<CloudRecord> items = new ArrayList<>();


    public void addItem(CloudRecord record) {
        items.add(record);
    }

    /**
     * Replaces the list reference itself, so later addItem calls write into the caller's list, and
     * passing null makes addItem throw NullPointerException.
     */
    public void setItems(ArrayList<CloudRecord> list) {
        items = list;
    }


    @Override
    public int getRequestType() {
        if (super.getRequestType() <= 0) {
            return AppConstants.REQUEST_TYPE_ITEMS;
        }
        return super.getRequestType();
    }

    @Override
    public int getPriority() {
        if (super.getRequestType() <= 0) {
            return 114;
        }
        return super.getPriority();
    }

    public ArrayList<CloudRecord> getItems() {
        return items;
    }


}
