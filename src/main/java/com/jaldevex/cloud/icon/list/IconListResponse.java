package com.jaldevex.cloud.icon.list;

import com.jaldevex.cloud.ApiResponse;
import com.jaldevex.cloud.icon.IconItem;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * One page of the icon pull.
 */
public class IconListResponse extends ApiResponse {

    private ArrayList<IconItem> items = new ArrayList<>();
    private int totalCount;

    public IconListResponse(JSONObject json) {
        super(json);
    }

    public ArrayList<IconItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<IconItem> items) {
        this.items = items;
    }

    /**
     * The records left after the cursor, this page included; more than the page size means
     * another pull is due.
     */
    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
