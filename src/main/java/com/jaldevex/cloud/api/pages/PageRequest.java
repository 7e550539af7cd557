/*
 * Request gathering page records into an eagerly created list. It falls back to
 * AppConstants.REQUEST_TYPE_PAGES and priority 199 when the inherited request type is zero or
 * negative.
 */
package com.jaldevex.cloud.api.pages;

import com.jaldevex.cloud.WiseRequest;
import com.jaldevex.cloud.model.CloudRecord;
import com.jaldevex.cloud.utils.AppConstants;

import java.util.ArrayList;

public class PageRequest extends WiseRequest {

    ArrayList<CloudRecord> pages = new ArrayList<>();


    /**
     * Appends without a null check, so null records end up in the list.
     */
    public void addPage(CloudRecord record) {
        pages.add(record);
    }

    /**
     * Keeps the caller's list reference, so later addPage calls modify that list; passing null
     * makes addPage throw NullPointerException.
     */
    public void setPages(ArrayList<CloudRecord> list) {
        pages = list;
    }


    @Override
    public int getRequestType() {
        if (super.getRequestType() <= 0) {
            return AppConstants.REQUEST_TYPE_PAGES;
        }
        return super.getRequestType();
    }

    @Override
    public int getPriority() {
        if (super.getRequestType() <= 0) {
            return 199;
        }
        return super.getPriority();
    }

    public ArrayList<CloudRecord> getPages() {
        return pages;
    }


}
