/*
 * Response holding page records in a list that is empty by default and replaced through setPages;
 * the JSON object goes straight to ApiResponse.
 */
package com.jaldevex.cloud.api.pages;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.model.CloudRecord;

import java.util.ArrayList;

import org.json.JSONObject;

public class PageResponse extends ApiResponse {


    ArrayList<CloudRecord> pages = new ArrayList<>();


    public PageResponse(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * Stores the reference as given, so a null argument makes getPages return null.
     */
    public void setPages(ArrayList<CloudRecord> pages) {
        this.pages = pages;
    }



    public ArrayList<CloudRecord> getPages() {
        return pages;
    }


}
